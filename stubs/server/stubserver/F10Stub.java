package stubserver;


/**
 * Stand-in for the stock F10 (company data) service (not the real server): the items of the
 * stock named by the parameter {@code code}, from stubs/data/stockdetail/f10.tsv, as
 * {@code {"items":[{"name":..,"value":..}]}}; a stock the file doesn't hold has no items.
 */
final class F10Stub {

    private F10Stub() {
    }

    static void register(final StubServer server) {
        server.route("emh5.quotes.example/f10/", request -> {
            String code = request.param("code");
            StringBuilder items = new StringBuilder();
            for (String line : server.read("stockdetail/f10.tsv").split("\n")) {
                String[] cells = line.split("\t");
                if (!line.startsWith("#") && cells.length == 3 && cells[0].equals(code)) {
                    items.append(items.length() == 0 ? "" : ",").append("{\"name\":\"").append(cells[1])
                            .append("\",\"value\":\"").append(cells[2]).append("\"}");
                }
            }
            return StubServer.Reply.json("{\"items\":[" + items + "]}");
        });
    }
}
