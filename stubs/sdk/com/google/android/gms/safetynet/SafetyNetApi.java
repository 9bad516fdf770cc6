// Stand-in for Play services' SafetyNetApi types.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    /** The outcome of an attestation: the signed statement (JWS) from the attestation service. */
    class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
