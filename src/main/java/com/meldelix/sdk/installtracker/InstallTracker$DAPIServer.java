/*
 * Enumerates three server environments; each constant overrides the abstract getUrl to return its
 * fixed base address, with dev and staging on plain http and prod on https.
 */
package com.meldelix.sdk.installtracker;

/**
 * DAPI server types
 */
public enum InstallTracker$DAPIServer {
    serverDev {
        @Override
        public String getUrl() {
            return "http://dev.dapi.example";
        }
    },
    serverStaging {
        @Override
        public String getUrl() {
            return "http://staging.dapi.example";
        }
    },
    serverProd {
        @Override
        public String getUrl() {
            return "https://dapi.example";
        }
    };
    
    private InstallTracker$DAPIServer() {
    }
    
    public abstract String getUrl();
}
