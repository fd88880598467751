// Stand-in endpoints of the "My" tab jobs (overview, check-in, calendar, funds, statistics, repayments): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

final class OverviewEndpoints {
    private final StandInServer server;

    OverviewEndpoints(StandInServer server) {
        this.server = server;
    }
}
