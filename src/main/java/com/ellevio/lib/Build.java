package com.ellevio.lib;

public class Build {
    // 현재 버전의 정보를 정의한다.
    public static final String NAME = "1.1.8.6";
    public static final int VERSION_NO = 1 << 24 | 1 << 16 | 8 << 8 | 6;
}
