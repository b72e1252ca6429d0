/*
 * Builds, from one order, the ordered list of people who share its price and the share each one
 * gets, and also serves as the Serializable item type of that list. Both static builders take the
 * same three steps: an entry for the order's own user, one entry per order move, then an entry for
 * each order select whose user key matches SessionState.getUserKey(). Each entry takes the
 * commission of the step after it, and the last one takes what is left of the price, so the
 * amounts form a chain of handoffs. The builders log each move and select under the tag "MM".
 */
package net.talrarel.expresso.rest.bean;

import app.car.data.SessionState;

import java.io.Serializable;
import java.util.ArrayList;

public class Bak_OrderUser  implements Serializable{
    private int commission;
    private String userKey;
    private String userName;
    private String userProfile;

    /**
     * Returns a new list whose first entry is always the order's own user. Example: price 10000,
     * moves with commissions 1000 and 2000, no select: the entries get 1000, 2000 and 10000 - 3000
     * = 7000, which sum to the price.
     */
    public static ArrayList<Bak_OrderUser> createOrderUserList(Od_tbm_order order) {
        ArrayList<Bak_OrderUser> lstOrderUserAll = new ArrayList<Bak_OrderUser>();
        // Running total of all move commissions; the last move and any selector receive the price
        // minus this total.
        int sumfee = 0;

        // 오더 발생자
        Bak_OrderUser item = new Bak_OrderUser();
        item.setUserKey(order.getUserKey());
        item.setUserName(order.getUserName());
        item.setUserProfile(order.getUserProfile());

        // With no moves the order's user keeps the whole price, unless a matching select later
        // overwrites it.
        if(order.getOrderMoves() == null || order.getOrderMoves().size() == 0){
            item.setCommission(order.getPrice());
        }
        else{
            // Otherwise the order's user gets the first move's commission rather than any amount
            // of its own.
            item.setCommission(order.getOrderMoves().get(0).getCommission());
        }

        lstOrderUserAll.add(item);

        // 오더 엔터
        if(order.getOrderMoves() != null && order.getOrderMoves().size() != 0) {
            for (int i = 0; i < order.getOrderMoves().size(); i++) {
                OrderMove orderMove = order.getOrderMoves().get(i);
                android.util.Log.i("MM", "orderMove getUserName() : " + orderMove.getUserName());
                android.util.Log.i("MM", "orderMove getCommission() : " + orderMove.getCommission());

                // Added before the entry is built, so at the last move the total already covers
                // every move.
                sumfee += orderMove.getCommission();

                item = new Bak_OrderUser();
                item.setUserKey(orderMove.getUserKey());
                item.setUserName(orderMove.getUserName());
                item.setUserProfile(orderMove.getProfile());
                // Each move's user is paid the next move's commission; only the last one gets the
                // remainder.
                if(i != (order.getOrderMoves().size() - 1)){
                    item.setCommission(order.getOrderMoves().get(i + 1).getCommission());
                }
                else{
                    item.setCommission(order.getPrice() - sumfee);
                }

                lstOrderUserAll.add(item);
            }
        }

        android.util.Log.i("MM", "order.getOrderId : " + order.getOrderId());
        if(order.getOrderSelects() != null && order.getOrderSelects().size() != 0) {
            android.util.Log.i("MM", "order.getOrderSelects().size() : " + order.getOrderSelects().size());
            for (int j = 0; j < order.getOrderSelects().size(); j++) {
                // The select's user key must be non-null, because equals is called on it below,
                // and only selects matching SessionState.getUserKey() add an entry.
                OrderSelect orderSelect = order.getOrderSelects().get(j);
                android.util.Log.i("MM", "orderSelect getUserName() : " + orderSelect.getUserName());
                android.util.Log.i("MM", "orderSelect getCommission() : " + orderSelect.getCommission());

                // 오더 선택자
                if (orderSelect.getUserKey().equals(SessionState.getUserKey())) {
                    item = new Bak_OrderUser();
                    item.setUserKey(orderSelect.getUserKey());
                    item.setUserName(orderSelect.getUserName());
                    item.setUserProfile(orderSelect.getProfile());
                    // The selector gets the price minus all move commissions minus its own
                    // commission, while the entry before it is cut to that commission. Example:
                    // price 10000, moves 1000 and 2000, select 500: the last move drops from 7000
                    // to 500 and the selector gets 6500, so one matching select still totals
                    // 10000.
                    item.setCommission(order.getPrice() - sumfee - orderSelect.getCommission());

                    // Runs before the add, so get(size - 1) still names the previous entry; with
                    // no moves that entry is the order's own user.
                    lstOrderUserAll.get(lstOrderUserAll.size() - 1).setCommission(orderSelect.getCommission());
                    lstOrderUserAll.add(item);
                }
            }
        }

        return lstOrderUserAll;
    }

    /**
     * Applies the same splitting as createOrderUserList to an OrderListDTO instead of an
     * Od_tbm_order; the two builders give equal results only while their steps stay identical.
     */
    public static ArrayList<Bak_OrderUser> createOrderUserListTest(OrderListDTO order) {
        ArrayList<Bak_OrderUser> lstOrderUserAll = new ArrayList<Bak_OrderUser>();
        int sumfee = 0;

        // 오더 발생자
        Bak_OrderUser item = new Bak_OrderUser();
        item.setUserKey(order.getUserKey());
        item.setUserName(order.getUserName());
        item.setUserProfile(order.getUserProfile());

        if(order.getOrderMoves() == null || order.getOrderMoves().size() == 0){
            item.setCommission(order.getPrice());
        }
        else{
            item.setCommission(order.getOrderMoves().get(0).getCommission());
        }

        lstOrderUserAll.add(item);

        // 오더 엔터
        if(order.getOrderMoves() != null && order.getOrderMoves().size() != 0) {
            for (int i = 0; i < order.getOrderMoves().size(); i++) {
                OrderMove orderMove = order.getOrderMoves().get(i);
                android.util.Log.i("MM", "orderMove getUserName() : " + orderMove.getUserName());
                android.util.Log.i("MM", "orderMove getCommission() : " + orderMove.getCommission());

                sumfee += orderMove.getCommission();

                item = new Bak_OrderUser();
                item.setUserKey(orderMove.getUserKey());
                item.setUserName(orderMove.getUserName());
                item.setUserProfile(orderMove.getProfile());
                if(i != (order.getOrderMoves().size() - 1)){
                    item.setCommission(order.getOrderMoves().get(i + 1).getCommission());
                }
                else{
                    item.setCommission(order.getPrice() - sumfee);
                }

                lstOrderUserAll.add(item);
            }
        }

        android.util.Log.i("MM", "order.getOrderId : " + order.getOrderId());
        if(order.getOrderSelects() != null && order.getOrderSelects().size() != 0) {
            android.util.Log.i("MM", "order.getOrderSelects().size() : " + order.getOrderSelects().size());
            for (int j = 0; j < order.getOrderSelects().size(); j++) {
                OrderSelect orderSelect = order.getOrderSelects().get(j);
                android.util.Log.i("MM", "orderSelect getUserName() : " + orderSelect.getUserName());
                android.util.Log.i("MM", "orderSelect getCommission() : " + orderSelect.getCommission());

                // 오더 선택자
                if (orderSelect.getUserKey().equals(SessionState.getUserKey())) {
                    item = new Bak_OrderUser();
                    item.setUserKey(orderSelect.getUserKey());
                    item.setUserName(orderSelect.getUserName());
                    item.setUserProfile(orderSelect.getProfile());
                    item.setCommission(order.getPrice() - sumfee - orderSelect.getCommission());

                    lstOrderUserAll.get(lstOrderUserAll.size() - 1).setCommission(orderSelect.getCommission());
                    lstOrderUserAll.add(item);
                }
            }
        }

        return lstOrderUserAll;
    }

    public int getCommission() {
        return commission;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }
}
