// Stand-in endpoints of the information and service jobs (notices, messages, statistics, feedback): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

final class InfoEndpoints {
    private final StandInServer server;

    InfoEndpoints(StandInServer server) {
        this.server = server;
    }
}
