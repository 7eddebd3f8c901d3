/*
 * Holds the fixed endpoint addresses of the remote vital-signs web service and the integer codes
 * for weight-related graph types. All of them are public static fields that other classes read;
 * the class has no methods or state beyond these values.
 */
package jp.co.midetix.andconnectwi.utilities;

public class AndMedicalConstant {

    public static String CREATE_PROFILE_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/profile";
    /**
     * The delete and update addresses share a base that ends in a slash, so the profile's
     * identifier can follow as the last path segment.
     */
    public static String DELETE_PROFILE="https://api.vitals-hub.example/vitalshub/webservice/v1/profile/";
    public static String UPDATE_PROFILE_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/profile/";
    /**
     * Addresses ending in "=" stop at an open query parameter, so a value such as an email address
     * or user id can be concatenated straight after them.
     */
    public static String GET_EMAIL_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/profile?email_address=";
    public static String LOGIN_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/authservice/login?email=";
    public static String FORGOT_PASSWORD_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/authservice/pwreset?email_address=";
    public static String REFRESH_TOKEN_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/authservice/refresh/";
    public static String UPLOAD_READING_MONITOR_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/reading/";
    public static String GET_ACTIVITY_MONITOR_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/reading/search?user_id=";
    public static String ACTIVITY_QUERY_AGGREGATE="https://api.vitals-hub.example/vitalshub/webservice/v1/reading/aggregate?user_id=";



    public static String UPLOAD_READING_URL="https://api.vitals-hub.example/vitalshub/webservice/v1/reading";

    public static String UPLAOD_BP_READING="https://api.vitals-hub.example/vitalshub/webservice/v1/reading/";

    public static String DELETE_API="https://api.vitals-hub.example/vitalshub/webservice/v1/reading/";
    /**
     * Unlike the other reading addresses, this one targets the v1.1 path of the service.
     */
    public static String DELETE_API_V1="https://api.vitals-hub.example/vitalshub/webservice/v1.1/reading/";
    public static String ACTIVITY_DELETE="https://api.vitals-hub.example/vitalshub/webservice/v1.1/reading/activity?delete_time_start=";

    /** WALGREENS API: CONNECT, REVOKE, AND CHECK PARTICIPATION ENDPOINTS**/

    public static String WALGREEN_PARTICIPATION =
            "https://api.vitals-hub.example/vitalshub/webservice/v1/participation?partner_env=prod";

    /**
     * Ends with a slash so a path segment naming the participation to revoke can follow.
     */
    public static String WALGREEN_REVOKE =
            "https://api.vitals-hub.example/vitalshub/webservice/v1/participation/";

    /**
     * Like the participation address above, onboarding carries the production partner environment
     * as a fixed query parameter.
     */
    public static String WALGREEN_CONNECT =
            "https://api.vitals-hub.example/vitalshub/webservice/v1/marketplace/walgreenssteps/onboarding?partner_env=prod";


    /**
     * The three graph type codes are distinct values 0, 1 and 2, so each graph type can be told
     * apart by a plain integer comparison.
     */
    public static Integer UC_421_GRAPH_TYPE_WEIGHT = 0;
    public static Integer UC_421_GRAPH_TYPE_BODY_FAT = 1;
    public static Integer UC_421_GRAPH_TYPE_MUSCLE_MASS = 2;
}
