/*
 * Groups offer-wall transactions into one reward: getCost sums each transaction's money into gold,
 * and commit marks every transaction processed and no longer pending.
 */
package com.privolio.integration;

import com.elravo.enchantedrealm.types.ItemCost;

import java.util.Vector;

public class OfferwallReward {

    public Vector<TransactionObject> transactions;

    public OfferwallReward(Vector<TransactionObject> transactions) {
        this.transactions = transactions;
    }

    public ItemCost getCost() {
        ItemCost cost = new ItemCost();
        for (TransactionObject trans : transactions) {
            // For example, transactions of 10 and 25 money add 35 gold to the new cost.
            cost.gold += trans.obj.money;
        }
        return cost;
    }

    public void commit() {
        //mark transactions as processed
        for (TransactionObject trans : transactions) {
            trans.processed = true;
            trans.pending = false;
        }
    }
}
