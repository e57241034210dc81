/*
 * Keeps the selected gender in step with a male and a female RadioButton. Click listeners on the
 * two buttons record the choice, setGender stores a value and marks the matching button, and
 * getGender reads the value back. The four-argument constructor also remembers the initial value
 * for isChanged and notifies a handler when the male button's checked state changes.
 */
package ru.ralledor.android.mytask.activites.adapters;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;

public class GenderAdapter
{
    private final RadioButton rbMale;
    private final RadioButton rbFemale;

    private UserModel.GENDER selectedGender;
    /**
     * Set only by the four-argument constructor. Otherwise it stays null, and isChanged compares
     * against null.
     */
    private UserModel.GENDER initSelectedGender;

    private EventHandler<Boolean> eventHandler;

    public GenderAdapter(RadioButton rbMale, RadioButton rbFemale, UserModel.GENDER selectedGender, final EventHandler<Boolean> eventHandler)
    {
        // The two-argument constructor runs first, so the click listeners are installed before the
        // initial selection is applied.
        this(rbMale, rbFemale);
        this.selectedGender = selectedGender;
        this.initSelectedGender = selectedGender;
        this.eventHandler = eventHandler;

        if(eventHandler != null)
        {
            // Fires with CLICK and null on any checked change of the male button only.
            rbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    eventHandler.handle(EventHandler.CLICK, null);
                }
            });
        }

        updateView();
    }

    public GenderAdapter(RadioButton rbMale, RadioButton rbFemale, UserModel.GENDER selectedGender)
    {
        this(rbMale, rbFemale);
        this.selectedGender = selectedGender;
        updateView();
    }

    public GenderAdapter(RadioButton rbMale, RadioButton rbFemale)
    {
        this.rbMale = rbMale;
        this.rbFemale = rbFemale;

       rbMale.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Only user clicks update the field; changing a button's state in code does not.
               selectedGender = UserModel.GENDER.MALE;
           }
       });

        rbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = UserModel.GENDER.FEMALE;
            }
        });
    }

    public UserModel.GENDER getGender()
    {
        return selectedGender;
    }

    public void setGender(UserModel.GENDER gender)
    {
        this.selectedGender = gender;
        updateView();
    }

    private void updateView()
    {
        // A null gender leaves both buttons as they are.
        if(selectedGender != null)
        {
            if(selectedGender.equals(UserModel.GENDER.MALE))
            {
                rbMale.setSelected(true);
            }
            else
            {
                // Any value other than MALE marks the female button.
                rbFemale.setSelected(true);
            }
        }
    }

    /**
     * Example: an initial MALE with a current FEMALE gives true, both values null gives false, and
     * an initial null with a current MALE gives true through the third branch.
     */
    public boolean isChanged()
    {
        if(initSelectedGender == null && selectedGender == null)
            return false;
        else if(initSelectedGender != null )
            return !initSelectedGender.equals(selectedGender);
        else if(selectedGender != null )
            return !selectedGender.equals(initSelectedGender);
        else
            return !selectedGender.equals(initSelectedGender);
    }
}
