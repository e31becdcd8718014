/*
 * Shows the info screen, with the developer, data and support headings in CustomFont.bold and
 * their texts in CustomFont.light.
 */
package com.brivolia.adriaweather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InfoActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups below find no views.
        setContentView(R.layout.info);
          
        TextView txt_dev_head = (TextView) findViewById(R.id.info_dev_head);
        txt_dev_head.setTypeface(CustomFont.bold);

       TextView txt_dev_text = (TextView) findViewById(R.id.info_dev_text);
       txt_dev_text.setTypeface(CustomFont.light);
       
       TextView txt_data_head = (TextView) findViewById(R.id.info_data_head);
       txt_data_head.setTypeface(CustomFont.bold);

      TextView txt_data_text = (TextView) findViewById(R.id.info_data_text);
      txt_data_text.setTypeface(CustomFont.light);
      
      TextView txt_support_head = (TextView) findViewById(R.id.info_support_head);
      txt_support_head.setTypeface(CustomFont.bold);

     TextView txt_support_text = (TextView) findViewById(R.id.info_support_text);
     txt_support_text.setTypeface(CustomFont.light);
     
    }
}
