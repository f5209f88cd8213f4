/*
 * Holds the access token string parsed from the login response.
 */
package selratia.android.Noov;

public class Token
{
    public String token;
}
