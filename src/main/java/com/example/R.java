package com.example;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 0x7f060022;
        public static int obsidian_accent = 0x7f060054;
        public static int obsidian_background = 0x7f060055;
        public static int obsidian_surface = 0x7f060056;
        public static int white = 0x7f06006f;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f08007b;
        public static int ic_launcher_foreground = 0x7f08007c;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001e;
        public static int default_web_client_id = 0x7f0f003f;
        public static int firestore_database_id = 0x7f0f004b;
        public static int gcm_defaultSenderId = 0x7f0f004c;
        public static int google_api_key = 0x7f0f0050;
        public static int google_app_id = 0x7f0f0051;
        public static int google_crash_reporting_api_key = 0x7f0f0052;
        public static int google_storage_bucket = 0x7f0f0053;
        public static int project_id = 0x7f0f0091;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 0x7f100110;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
