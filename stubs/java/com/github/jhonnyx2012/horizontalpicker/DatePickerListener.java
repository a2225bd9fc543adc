// Stand-in for the horizontal date picker's DatePickerListener (com.github.jhonnyx2012.horizontalpicker),
// written for this project: told of the day picked, at its start.
package com.github.jhonnyx2012.horizontalpicker;

import org.joda.time.DateTime;

public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
