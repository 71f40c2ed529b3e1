package com.elveza.stock.bean;

public class Stock implements java.io.Serializable {
    public Stock(String codeWithMarket, String name) {}
    public Stock(String codeWithMarket, String name, String a, String b, String c, int d) {}
    public Stock(String codeWithMarket, String name, int market, int type, int priority) {}
}
