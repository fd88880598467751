// Stand-in endpoints of the promotion jobs (coupons, shake lottery, invite): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

final class PromotionEndpoints {
    private final StandInServer server;

    PromotionEndpoints(StandInServer server) {
        this.server = server;
    }
}
