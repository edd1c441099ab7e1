package com.pelbemex;

public final class R {
    private R() {}

    public static final class color {
        public static int primary = 2131100697;

        private color() {}
    }

    public static final class drawable {
        public static int assets_complimentary_logo = 2131230839;
        public static int assets_swiggy_logo_400_300 = 2131230840;
        public static int assets_triosbiglogo = 2131230841;
        public static int assets_trioslogo = 2131230842;
        public static int assets_zomato_logo_250_200 = 2131230843;
        public static int node_modules_reactnavigation_drawer_lib_module_views_assets_toggledrawericon = 2131230968;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131230969;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131230970;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131230971;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131230972;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131230973;
        public static int rn_edit_text_material = 2131230991;

        private drawable() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131361862;

        private integer() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class raw {
        public static int keep = 2131755009;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131820573;
        public static int gcm_defaultSenderId = 2131820662;
        public static int google_api_key = 2131820666;
        public static int google_app_id = 2131820667;
        public static int google_crash_reporting_api_key = 2131820668;
        public static int google_storage_bucket = 2131820669;
        public static int project_id = 2131820793;
        public static int react_native_dev_server_ip = 2131820795;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886093;

        private style() {}
    }

    public static final class xml {
        public static int provider_path = 2132017157;

        private xml() {}
    }
}
