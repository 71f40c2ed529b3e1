package stubserver;

/** Registers the quote stand-ins: the self-stock sync server, the third market's report server and the search page's hot stocks. */
final class QuoteStub {
    private QuoteStub() {
    }

    static void register(StubServer server) {
        server.route(SelfStockStub.PREFIX, new SelfStockStub(server));
        server.route(ThirdMarketReportStub.PREFIX, new ThirdMarketReportStub(server));
        server.route(SearchStub.PREFIX, new SearchStub(server));
    }
}
