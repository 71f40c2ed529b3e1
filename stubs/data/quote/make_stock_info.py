#!/usr/bin/env python3
"""Builds src/main/res/raw/stock_info.db, the stock-code database that StockDataBaseHelper copies on
first use, from stock_info.tsv and stock_used_name.tsv beside this file. Run from the checkout:
python3 stubs/data/quote/make_stock_info.py"""
import os, sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', '..', '..', 'src', 'main', 'res', 'raw', 'stock_info.db')


def rows(name):
    with open(os.path.join(HERE, name), encoding='utf-8') as f:
        return [l.rstrip('\n').split('\t') for l in f if l.strip() and not l.startswith('#')]


def priority(market, type_, special):
    """StockSearchQuery.classifyStockType for the market/type pairs of the data files."""
    firsts = [(0, 6), (0, 13), (0, 80), (1, 2)] if special else [(1, 2), (0, 6), (0, 13), (0, 80)]
    if (market, type_) in firsts:
        return firsts.index((market, type_))
    if (market, type_) == (1, 3):
        return 4
    if market == 116 and type_ in (3, 4):
        return 7
    if market in (105, 106, 107):
        return 8
    if (market, type_) in ((0, 5), (1, 1)):
        return 9
    if market == 116 and type_ in (1, 2, 5, 6):
        return 11
    return 12


if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.execute('CREATE TABLE StockTable(code VARCHAR NOT NULL, pinyin VARCHAR, name VARCHAR, market INTEGER NOT NULL,'
           ' type INTEGER, normal_priority INTEGER, special_priority INTEGER, PRIMARY KEY (code, market))')
db.execute('CREATE TABLE StockUsedNameTable(primaryId INTEGER, code VARCHAR NOT NULL, market INTEGER NOT NULL,'
           ' pinyin VARCHAR, name VARCHAR, nameType INTEGER, PRIMARY KEY (primaryId, code, market))')
db.execute('CREATE TABLE StockIncrementTable(updateTableName VARCHAR PRIMARY KEY, incrementId INTEGER)')
for code, market, type_, name, pinyin in rows('stock_info.tsv'):
    m, t = int(market), int(type_)
    db.execute('INSERT INTO StockTable VALUES (?,?,?,?,?,?,?)',
               (code, '|' + pinyin + '|', name, m, t, priority(m, t, False), priority(m, t, True)))
for i, (code, market, name, pinyin, name_type) in enumerate(rows('stock_used_name.tsv'), 1):
    db.execute('INSERT INTO StockUsedNameTable VALUES (?,?,?,?,?,?)',
               (i, code, int(market), '|' + pinyin + '|', name, int(name_type)))
db.execute("INSERT INTO StockIncrementTable VALUES ('StockTable', 100)")
db.execute("INSERT INTO StockIncrementTable VALUES ('StockUsedNameTable', 10)")
db.commit()
db.execute('VACUUM')
db.close()
