package jp.co.midetix.fwupdater.suota.data;

import java.util.UUID;

/**
 * UUIDs and values of the UC-421 command channel and of the SUOTA (software update over the air)
 * service.
 */
public class Statics {
    public static final UUID AND_CUSTOM_SERVICE_UUID = UUID.fromString("11127000-B364-11E4-AB27-0800200C9A66");
    public static final UUID AND_COMMAND_CHARACTERISTIC_UUID = UUID.fromString("11127001-B364-11E4-AB27-0800200C9A66");

    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    public static final UUID SPOTA_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // SPOTA_MEM_DEV values: memory type in the top byte, image bank below
    public static final int MEMORY_TYPE_EXTERNAL_SPI = 0x13000000;
    public static final int END_SIGNAL = 0xfe000000;
    public static final int REBOOT_SIGNAL = 0xfd000000;
    // default pins of the external SPI flash: MISO, MOSI, CS, SCK
    public static final int DEFAULT_GPIO_MAP = 0x05060300;
    public static final int DEFAULT_BLOCK_SIZE = 240;
    public static final int DEFAULT_CHUNK_SIZE = 20;

    // SPOTA_SERV_STATUS values
    public static final int SPOTAR_CMP_OK = 0x02;
    public static final int SPOTAR_IMG_STARTED = 0x10;
}
