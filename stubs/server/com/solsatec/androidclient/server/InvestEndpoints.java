// Stand-in endpoints of the investing jobs (bids, tender, auto-invest, my investments): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

final class InvestEndpoints {
    private final StandInServer server;

    InvestEndpoints(StandInServer server) {
        this.server = server;
    }
}
