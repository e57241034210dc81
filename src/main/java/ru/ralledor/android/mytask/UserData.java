/*
 * Declares no fields or methods.
 */
package ru.ralledor.android.mytask;

public class UserData
{
}
