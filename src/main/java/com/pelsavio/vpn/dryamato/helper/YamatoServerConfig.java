/*
 * Declares an empty public class that holds no state and defines no methods.
 */
package com.pelsavio.vpn.dryamato.helper;

public class YamatoServerConfig{

}
