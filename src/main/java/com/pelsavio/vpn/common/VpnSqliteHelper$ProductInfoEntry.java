package com.pelsavio.vpn.common;
