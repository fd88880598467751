// Stand-in endpoints of the money jobs (withdraw, records, bank card): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

final class MoneyEndpoints {
    private final StandInServer server;

    MoneyEndpoints(StandInServer server) {
        this.server = server;
    }
}
