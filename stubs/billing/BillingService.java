package billing;

/**
 * Stand-in for the outside billing services that PayCenter hands top-ups to: Alipay, SKY (智易付),
 * SMS sending, RDO (话费支付) and mobile recharge cards. It bills nothing and answers every request
 * unpaid, so each of those paths ends in the app's failure message.
 */
public class BillingService {

    /**
     * Asks the service named by payType (a PayCenter.PAY_TYPE_* code) to take amount yuan;
     * true when it was paid.
     */
    public static boolean pay(String payType, int amount) {
        return false;
    }
}
