package com.qualerel.freelang.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualerel.freelang.R;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.utilities.ConfigFreelang;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CopyRightActivity extends ActionBarActivity {

    /**
     * Decides where startParentActivity goes; set once in onCreate and read only when leaving the
     * screen.
     */
    private int parentActivityFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright_privacy);
        initActionBar();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Bundle.getInt gives 0 when the extras exist but lack this key.
            parentActivityFlag = bundle.getInt("ParentActivityFlag");
        }else {
            parentActivityFlag = -1;
        }

        WebView wv;
        wv = (WebView) findViewById(R.id.webPage);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());

        // Matching is exact, so a code such as "fr" (without "_FR") falls through to the English
        // page.
        String lang = FreelangApplication.getLang();
        if(lang.equals("en")){
            wv.loadUrl("file:///android_asset/copyright_english.html");
        }else if(lang.equals("fr_FR")){
            wv.loadUrl("file:///android_asset/copyright_france.html");
        }else if(lang.equals("es")){
            wv.loadUrl("file:///android_asset/copyright_spanish.html");
        }else{
            wv.loadUrl("file:///android_asset/copyright_english.html");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up ends this screen and rebuilds the parent rather than relying on the back
                // stack.
                finish();
                startParentActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)   {
            // Only back is reported as handled, and navigates.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                startParentActivity();
            }
        // Returning true consumes Back so the system does not also close the activity; other keys
        // keep the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(0xFF3D5B7A));

    }

    /**
     * Builds a fresh intent for the parent screen; for a dictionary parent it reloads the
     * dictionary because this screen holds no copy of it.
     */
    private void startParentActivity(){
        if(parentActivityFlag == ConfigFreelang.PARENT_ACTIVITY_START){
            finish();
            Intent dictionaryListIntent = new Intent(CopyRightActivity.this ,StartActivity.class);
            dictionaryListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(dictionaryListIntent);
        }else{

            // The stored name is used as the lookup key for the dictionary row to reopen.
            String lastUsedDictionary = FreelangApplication.getLastUsedDictionary();
            FreeLangDBHelper dbHelper = FreeLangDBHelper.getHelper(getBaseContext());
            Dictionary selectedDictionary = dbHelper.getLastUsedDictionary(lastUsedDictionary);

            String str_dictionary = "";

            ObjectMapper mapper = new ObjectMapper();
            try {
                // If Jackson throws, the exception is only printed, str_dictionary keeps its
                // initial value and the dictionary screen is still started.
                str_dictionary = mapper.writeValueAsString(selectedDictionary);
                // Stores the file name again so the last-used dictionary stays the one being
                // reopened.
                FreelangApplication.saveLastUsedDictionary(selectedDictionary.getFileName());

            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            finish();
            Intent intent = new Intent(CopyRightActivity.this ,DictionaryActivity.class);
            // CLEAR_TOP drops activities above an existing DictionaryActivity, and NO_HISTORY
            // keeps the new one off the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);

            Bundle bundle = new Bundle();
            bundle.putString("Dictionary", str_dictionary);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
