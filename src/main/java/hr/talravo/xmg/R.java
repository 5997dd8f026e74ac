package hr.talravo.xmg;

public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static int fullscreen_content = 2131296499;
        public static int score_content = 2131296749;
        public static int board = 2131296360;
        public static int playersView = 2131296702;
        public static int player1View = 2131296700;
        public static int player2View = 2131296701;
        public static int textView = 2131296864;
    }

    public static final class layout {

        private layout() {}

        public static int activity_mg = 2131492898;
    }

    public static final class string {

        private string() {}

        public static int mg_initializing = 2131886229;
        public static int mg_title_score = 2131886233;
        public static int mg_player = 2131886232;
        public static int mg_moves = 2131886230;
        public static int mg_winner_is = 2131886234;
        public static int mg_no_winner = 2131886231;
    }
}
