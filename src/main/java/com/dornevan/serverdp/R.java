package com.dornevan.serverdp;

public final class R {

    private R() {}

    public static final class layout {

        public static final int main = 2131558670;


        private layout() {}
    }

    public static final class drawable {

        public static final int ic_launcher = 2131231266;


        private drawable() {}
    }
}
