package table;

/**
 * One line of the payment history: formatted date, operation type (a string resource id), amount
 * and the balance after the operation, the last two as the server sent them.
 */
public final class PaymentRecord {
    private String date = "";
    private int operationType;
    private String amount = "";
    private String balance = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
