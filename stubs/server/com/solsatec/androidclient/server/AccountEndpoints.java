// Stand-in endpoints of the account and security jobs (log in aside, which StandInServer answers): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

final class AccountEndpoints {
    private final StandInServer server;

    AccountEndpoints(StandInServer server) {
        this.server = server;
    }
}
