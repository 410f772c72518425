package org.zalrovan.truthdetector;

/** Application-specific resources. */
public final class R {

    private R() {
    }

    /** Array resources. */
    public static final class array {

        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;

        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;

        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;

        private array() {
        }
    }

    /** String resources. */
    public static final class string {

        public static int ad_interval = 0x7f12001c;

        public static int app_name = 0x7f12001e;

        public static int com_crashlytics_android_build_id = 0x7f12008b;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12008c;

        public static int default_web_client_id = 0x7f1200bd;

        public static int facebook_app_id = 0x7f120110;

        public static int facebook_client_token = 0x7f120111;

        public static int firebase_database_url = 0x7f120116;

        public static int gcm_defaultSenderId = 0x7f120117;

        public static int google_api_key = 0x7f120118;

        public static int google_app_id = 0x7f120119;

        public static int google_app_key = 0x7f12011a;

        public static int google_crash_reporting_api_key = 0x7f12011b;

        public static int google_storage_bucket = 0x7f12011c;

        public static int project_id = 0x7f1201e3;

        public static int unity_ads_id = 0x7f1202a1;

        private string() {
        }
    }

    /** Drawable resources. */
    public static final class drawable {

        public static int ic_onesignal_large_icon_default = 0x7f080225;

        public static int ic_stat_onesignal_default = 0x7f08022c;

        public static int icon = 0x7f08022d;

        private drawable() {
        }
    }

    /** XML resources. */
    public static final class xml {

        public static int network_security_config = 0x7f150004;

        public static int providers = 0x7f150005;

        private xml() {
        }
    }
}
