package com.elveza.service.gmxx.manager;

import java.util.Map;

import b.b.f;
import b.b.s;
import b.b.u;
import b.b_2;

/** The school's (公募信息) server; each address is a whole URL. */
interface GmxxService {

    @f(a = "{address}")
    b_2<String> fetch(@s(a = "address", b = true) String address, @u Map<String, Object> params);
}
