/*
 * Holds one constant string. Turning it into a usable key takes a Base64 decode, an
 * X509EncodedKeySpec and an RSA KeyFactory.
 */
package unnamed;

public final class MyMagicUpdateKey {
    // Base64 X.509 RSA public key.
    public static final String PUBLIC_KEY =
            "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA0B8/Yqxfzc4JX7G9qUSi" +
            "rY7bd+TfmC5UXdOXRxwnHh+ejF7TM8MNEaeEeAT0P18GxLQj33pcqIKsExHcz6l7" +
            "Vus+q9FI+PsDjcUSs41ZnrrjbC/7DYMZ07/Ut00EAQhRSEBwt5BO2RTk6zCfdWiS" +
            "gkIRwwuqWI6/BQ6lfdp4ljHRpfrqBqOS9DhwOyffzmDqu5/QUx2/484xLjN6X3kk" +
            "KWKXmuk/Js8AL1S9lgUQ1KV8DBA2pbUlcbXb41bQzgj8qqe4QGY5kjY1Z094eoG1" +
            "SgIU9WPUSofWzQuzk3rxCfgx67pkvm20n9LiabnSJjRucgTxUzUJ739utDpf/DgN" +
            "4+LJeSkRvoAnXzHdOO5+Xg5XAXWtkJfq2G3xpsu7Qa69Qwk0+ae6vL99hyt0MUur" +
            "7KYju6R8g2jFSAO/0qWPuBrLlov/fOQILKNWOBXVbiDmtycBhGkEvJ8Vj+VKLCfw" +
            "fXW9hiU3XHkDdHjjJSjh7ct7/k3zf4S3ycCSPqWsfQetAgMBAAE=";
}
