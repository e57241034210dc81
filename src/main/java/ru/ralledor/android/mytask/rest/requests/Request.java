/*
 * Exposes one shared Login instance as the static field Request.login.
 */
package ru.ralledor.android.mytask.rest.requests;

public class Request {
    public static final Login login = new Login();

}
