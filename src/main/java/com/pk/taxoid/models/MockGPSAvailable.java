/*
 * Holds whether mock-location use was detected, together with the package names involved.
 */
package com.pk.taxoid.models;

import java.util.ArrayList;

public class MockGPSAvailable {

    /**
     * Defaults to not available with an empty list, so a fresh instance reports nothing found.
     */
    private boolean isAvailable = false;
    private ArrayList<String> packages = new ArrayList<>();

    public ArrayList<String> getPackages() {
        return packages;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setPackages(ArrayList<String> packages) {
        this.packages = packages;
    }
}
