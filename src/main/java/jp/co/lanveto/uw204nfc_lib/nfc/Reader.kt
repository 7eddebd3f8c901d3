/*
 * Exchanges commands with one NFC-F tag. access() connects if needed and sends the command data as
 * a write frame built by NFCRequest. It then waits and sends a 12-block read frame accessCount
 * times, joining a slice of each reply. close() ends the session.
 */
package jp.co.lanveto.uw204nfc_lib.nfc

import android.nfc.Tag
import android.nfc.tech.NfcF

class Reader(private val _tag: Tag) {

  private val ENC_WRITE = (0x08)
  private val ENC_READ = (0x06)
  private val READ_INTVAL = 125L

  private var nfcf: NfcF = NfcF.get(_tag)

  fun getTag(): Tag {
    return _tag
  }

  /**
   * アクセスコマンド送信
   *
   * @param cmd アクセスコマンドのバイト列
   * @param accessCount アクセスコマンドを発行する回数
   * @param responseLength プレアンブルでないレスポンスバイト長
   * @param isClassic クラシックカードかどうか
   * @return アクセスコマンドのレスポンス
   */
  public fun access(cmd: ByteArray, accessCount: Int, responseLength: Int, isClassic: Boolean): ByteArray {
    if(!nfcf.isConnected()) {
      nfcf.connect()
    }
    var idm: ByteArray = _tag.id
    var sc = 1
    var blockSize = 16
    // Rounds up so partial data still gets a block: 20 bytes gives 2 blocks, 33 gives 3.
    var blockCount = Math.ceil(cmd.size.toDouble()/blockSize.toDouble()).toInt() //切り上げ
    var request : ByteArray = NFCRequest(idm, cmd, sc, blockCount, isClassic)
    var result : ByteArray = nfcf.transceive(request)
    Thread.sleep(READ_INTVAL) //必要？

    var resultPack = ByteArray(accessCount*responseLength)
    var resultIndex = 0
    request = NFCRequest(idm, null, sc, 12, isClassic)
    for(i in 0 until accessCount)  {
      result = nfcf.transceive(request)
      for(j in 0 until responseLength) {
        // Skips the first 13 bytes of each reply, so the result holds accessCount slices of
        // responseLength bytes in call order, e.g. 3 × 16 = 48 bytes.
        resultPack[resultIndex] = result[j+13] //13 = プレアンブル長
        resultIndex++
      }
    }
    return resultPack
  }

  /** Ends the NFC-F session; called once when every access() for this tag is done. */
  fun close() {
    // Any IOException from closing is ignored.
    try {
      nfcf.close()
    } catch (e: java.io.IOException) {
    }
  }

  private fun NFCRequest(idm: ByteArray, request: ByteArray?, serviceNumArg: Int, blockNumArg: Int, isClassic: Boolean): ByteArray {
    var serviceNum = serviceNumArg
    // Counts are capped at 9 services and 12 blocks, so a blockNumArg of 20 yields 12 block
    // entries.
    if(serviceNum > 9) serviceNum = 9
    var blockNum = blockNumArg
    if(blockNum > 12) blockNum = 12
    val serviceBytes = 2 * serviceNum
    val blockBytes = 2 * blockNum

    // Holds the length byte, command byte, id, service count and entries, block count and entries,
    // then data. An 8-byte id, 1 service, 2 blocks and 20 data bytes give 38.
    var requestLength:Int = (1 + 1 + idm.size + 1 + serviceBytes + 1 + blockBytes + (request?.size ?: 0))
    if(255 < requestLength) requestLength = 255

    var nfcIndex = 0
    var nfcPack = ByteArray(requestLength)

    nfcPack[nfcIndex] = requestLength.toByte()
    nfcIndex++

    nfcPack[nfcIndex] = ENC_READ.toByte()
    nfcIndex++

    System.arraycopy(idm, 0, nfcPack, nfcIndex, idm.size)
    nfcIndex += idm.size

    nfcPack[nfcIndex] = serviceNum.toByte()
    nfcIndex++
    for(i in 0 until serviceNum) {
      nfcPack[nfcIndex] = 0x09.toByte() //服务代码（S）
      nfcIndex++
      nfcPack[nfcIndex] = i.toByte()
      nfcIndex++
    }

    nfcPack[nfcIndex] = blockNum.toByte()
    nfcIndex++
    for(i in 0 until blockNum) {
      nfcPack[nfcIndex] = 0x80.toByte()
      nfcIndex++
      nfcPack[nfcIndex] = i.toByte()
      nfcIndex++
    }

    if(request != null) {
      // When data is present, ENC_WRITE replaces the command byte at index 1 and the data follows
      // the block list.
      nfcPack[1] = ENC_WRITE.toByte()
      System.arraycopy(request, 0, nfcPack, nfcIndex, request.size)
      var sum: Int = 0
      for(data in request) {
        sum += (data.toInt() and 0xFF)
      }
      if(isClassic) {
        // Classic cards get the low byte of the unsigned data sum in the final byte. Others have
        // the sum subtracted from the sixth data byte.
        nfcPack[requestLength-1] = (sum and 0xFF).toByte()
      } else {
        nfcPack[nfcIndex+5] = (nfcPack[nfcIndex+5] - sum).toByte()
      }
    }
    return nfcPack
  }
}
