package com.ellevio.lib.atx88;

public class Build {
    // 현재 버전의 정보를 정의한다.
    public static final String NAME = "1.3.1.1";
    public static final int VERSION_NO = 1 << 24 | 3 << 16 | 1 << 8 | 1;
}
