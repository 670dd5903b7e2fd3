/*
 * Shows the about screen. It inflates the about layout into the activity's content frame and wires
 * the feedback row to CommonUtils.sendFeedback. It shows a fixed version text and appends the
 * configured support email to the help text. The action bar gets an up caret, and any menu item
 * selection closes the activity.
 */
package com.jalnotec.ishare.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotec.ishare.R;

import unnamed.AppConfig2;
import unnamed.CommonUtils;

public class AboutActivity extends Activity
{
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_about);
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        View view = getLayoutInflater().inflate(R.layout.a_about, null);
        LinearLayout layoutSendFeedback = (LinearLayout)view.findViewById(R.id.linear_layout_send_feedback);
        layoutSendFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CommonUtils.sendFeedback();
            }
        });
        // The about view must be in the activity's hierarchy before the activity-level
        // findViewById for the help text below can find it.
        content.addView(view);
        setHomeCaretType();
        
        TextView textViewVersion = (TextView)view.findViewById(R.id.text_view_version);
        textViewVersion.setText("1.0.1");
        
        

        TextView textViewHelpInfo = (TextView)findViewById(R.id.text_view_help_info);
        // The email is joined directly onto the text the layout supplies, with no separator added
        // here.
        textViewHelpInfo.setText(textViewHelpInfo.getText() + AppConfig2.getVersionInfo().SupportEmail);
        
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added, so the menu stays empty; returning true still lets it be shown.
        return true;
    }

    @SuppressLint("NewApi")
    void setHomeCaretType()
    {
        // Any Throwable from these calls is discarded, so a failure here never stops the about
        // screen from opening.
        try{
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
        catch(Throwable ex)
        {
            
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, the up caret included, closes this screen.
        finish();
        return true;
    }
}
