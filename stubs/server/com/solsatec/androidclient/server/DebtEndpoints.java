// Stand-in endpoints of the debt-transfer jobs: one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

final class DebtEndpoints {
    private final StandInServer server;

    DebtEndpoints(StandInServer server) {
        this.server = server;
    }
}
