/*
 * Turns one order-history JSON object into an OrderHistory, an Order subclass that adds
 * acceptance, dial, pickup and drop-off timestamps, a status and a finished flag.
 * parseHistoryOrder reads the keys in a fixed order and fills the order through setters. It
 * returns null when a required key such as FAD_STR, FID or FLIGHT is missing or has the wrong
 * type.
 */
package com.pk.taxoid.models.standart;

import android.content.Context;

import com.pk.taxoid.R;
import com.pk.taxoid.libs.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderHistory extends Order {
    public static OrderHistory parseHistoryOrder(JSONObject json, Context context) {
        try {
            OrderHistory order = new OrderHistory();
            String addr = json.getString("FAD_STR");

            // isNull is true for both a missing key and a JSON null, so the house part is appended
            // only when present; street "Main" with FAD_H "5" gives "Main, 5".
            if(!json.isNull("FAD_H")) {
                addr += ", " + json.getString("FAD_H");
            }

            order.setStartAddress(Utils.stripAmpersands(addr));

            order.setId(json.getInt("FID"));

            // An empty FAD_PO leaves the porch at its Order default.
            if(json.has("FAD_PO") && !json.getString("FAD_PO").equals("")) {
                order.setPorch(json.getString("FAD_PO"));
            }

            if(json.has("FAD_NOTE")) {
                order.setNote(Utils.stripAmpersands(json.getString("FAD_NOTE")));
            }

            if(json.has("FPDATE") && !json.isNull("FPDATE")) {
                order.setPreviousTime(json.getLong("FPDATE"));
            }

            if(json.has("FOT")) {
                order.setService(json.getString("FOT"));
            }

            // This must follow the FOT read, because the order is flagged as barrel when FDRI_TAXI
            // differs from that service string.
            if(json.has("FDRI_TAXI")) {
                order.setBarrel(!order.getService().equals(json.getString("FDRI_TAXI")));
            }

            if(json.has("FTEL")) {
                order.setPhone(json.getString("FTEL"));
            }

            if(!json.isNull("FCOST_DATA")) {
                JSONObject costData = json.getJSONObject("FCOST_DATA");


                if(costData.has("staytime")) {
                    order.setStayTime(costData.getInt("staytime"));
                }

                // A missing area or cost_s is stored as the literal string "null", not a Java
                // null, as is area in the outer else branch.
                if(costData.has("area")) {
                    order.setArea(costData.getString("area"));
                } else {
                    order.setArea("null");
                }


                if(costData.has("cost_s")) {

                    String price = "";
                    // Card payment adds the card_payment text; otherwise a non-null FCLI adds the
                    // clearing text. For example, cost_s "120" with paymethod "card" gives "120"
                    // followed by the card_payment string.
                    if(costData.has("paymethod") && costData.getString("paymethod").equals("card")) {
                        price = costData.getString("cost_s") + context.getString(R.string.card_payment);
                    } else {
                        if(!json.isNull("FCLI") ) {
                            price = costData.getString("cost_s") + context.getString(R.string.clearing);
                        } else {
                            price = costData.getString("cost_s");
                        }
                    }

                    order.setPrice(price);

                } else {
                    order.setPrice("null");
                }



                // The first coordinate pair becomes the start and the last becomes the finish, so
                // with a single pair both are the same point.
                if(costData.has("Coord")) {
                    order.setHaveCoords(true);
                    JSONArray coord = costData.getJSONArray("Coord");

                    order.setLatitude(coord.getJSONArray(0).getDouble(0));
                    order.setLongitude(coord.getJSONArray(0).getDouble(1));

                    // Only the points strictly between first and last become waypoints, each
                    // prefixed with "|". Four pairs give "|lat1,lon1|lat2,lon2", while two pairs
                    // set no waypoints.
                    if(coord.length() > 2) {
                        String waypoints = "";
                        for(int i = 1; i < coord.length() - 1; i++) {
                            waypoints += "|" + coord.getJSONArray(i).getDouble(0) +
                                    "," + coord.getJSONArray(i).getDouble(1);
                        }
                        order.setWayPoints(waypoints);
                    }

                    order.setFinishLatitude(coord.getJSONArray(coord.length() - 1).getDouble(0));
                    order.setFinishLongitude(coord.getJSONArray(coord.length() - 1).getDouble(1));

                }
            } else {
                order.setArea("null");
            }

            // An array route is joined with each entry followed by "; ", so ["A","B"] gives "A; B;
            // ". Any other value makes getJSONArray throw, and the catch stores the plain string
            // instead.
            if(json.has("FAD_ROUTE")) {
                try {
                    JSONArray route = json.getJSONArray("FAD_ROUTE");

                    order.setFinishAddress("");

                    for (int i = 0; i < route.length(); i++) {
                        order.setFinishAddress(order.getFinishAddress() + Utils.stripAmpersands(route.getString(i)) + "; ");
                    }
                } catch(Exception e) {
                    order.setFinishAddress(Utils.stripAmpersands(json.getString("FAD_ROUTE")));
                }
            }

            // The help flag is the third character of FLIGHT being '1'.
            order.setHelp(json.getString("FLIGHT").charAt(2) == '1');

            if(json.has("FSTATUS") && !json.isNull("FSTATUS")) {
                order.setStatus(json.getInt("FSTATUS"));
            }

            // These timestamps arrive in seconds and are stored in milliseconds. FDIAL_T comes as
            // a string and is parsed before scaling, while FPDATE above is stored unscaled.
            if(json.has("F0")) {
                order.setAcceptedTime(json.getLong("F0") * 1000);
            }

            if(json.has("FA") && !json.isNull("FA")) {
                order.setPointATime(json.getLong("FA") * 1000);
            }

            // The presence of a drop-off time is what marks the order as finished.
            if(json.has("FB") && !json.isNull("FB")) {
                order.setPointBTime(json.getLong("FB") * 1000);
                order.isFinished = true;
            }

            if(!json.isNull("FDIAL_T")) {
                order.setDialTime(Long.parseLong(json.getString("FDIAL_T")) * 1000);
            }

            return order;
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * These are boxed so that a timestamp absent from the JSON stays null; mStatus stays 0 when
     * FSTATUS is missing or null.
     */
    private Long mAcceptedTime;
    private Long mDialTime;
    private Long mPointATime;
    private Long mPointBTime;
    private boolean isFinished;
    private int mStatus;

    public Long getAcceptedTime() {
        return mAcceptedTime;
    }

    public Long getDialTime() {
        return mDialTime;
    }

    public Long getPointATime() {
        return mPointATime;
    }

    public Long getPointBTime() {
        return mPointBTime;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setAcceptedTime(Long acceptedTime) {
        mAcceptedTime = acceptedTime;
    }

    public void setDialTime(Long dialTime) {
        mDialTime = dialTime;
    }

    public void setPointATime(Long pointATime) {
        mPointATime = pointATime;
    }

    public void setPointBTime(Long pointBTime) {
        mPointBTime = pointBTime;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
