package app.address;

import app.location.Address;

/**
 * Told by AddressHistory, on the main thread, what the current address is: a looked-up address,
 * or that none was found so the screen falls back to the driver's town.
 */
public interface AddressListener {
    void onAddressReceived(Address address);

    void showTownAddress();
}
