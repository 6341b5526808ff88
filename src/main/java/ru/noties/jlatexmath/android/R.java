package ru.noties.jlatexmath.android;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int jlmv_alignHorizontal=0x7F0401D4;
        public static final int jlmv_alignVertical=0x7F0401D5;
        public static final int jlmv_background=0x7F0401D6;
        public static final int jlmv_latex=0x7F0401D7;
        public static final int jlmv_textColor=0x7F0401D8;
        public static final int jlmv_textSize=0x7F0401D9;

        private attr() {
        }
    }

    public static final class id {
        public static final int center=0x7F0A00A7;
        public static final int end=0x7F0A0103;
        public static final int start=0x7F0A0300;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] JLatexMathView = {0x7F0401D4, 0x7F0401D5, 0x7F0401D6, 0x7F0401D7, 0x7F0401D8, 0x7F0401D9};
        public static final int JLatexMathView_jlmv_alignHorizontal=0x00000000;
        public static final int JLatexMathView_jlmv_alignVertical=0x00000001;
        public static final int JLatexMathView_jlmv_background=0x00000002;
        public static final int JLatexMathView_jlmv_latex=0x00000003;
        public static final int JLatexMathView_jlmv_textColor=0x00000004;
        public static final int JLatexMathView_jlmv_textSize=0x00000005;

        private styleable() {
        }
    }

}
