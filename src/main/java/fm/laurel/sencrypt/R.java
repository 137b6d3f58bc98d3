package fm.laurel.sencrypt;

public final class R {

    private R() {
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Sencrypt = 2131361802;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131492864;
    }
}
