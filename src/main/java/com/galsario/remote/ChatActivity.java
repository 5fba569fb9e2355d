/*
 * Hosts the chat screen: it installs the layout's toolbar as the action bar and places a new
 * ChatFragment in the chat_content container.
 */
package com.galsario.remote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatActivity extends AppCompatActivity {
  private final Logger logger = LoggerFactory.getLogger("ST-Remote");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.trace("");
    setContentView(R.layout.activity_chat);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar();
    // Runs on every creation, including recreation, so a fresh ChatFragment replaces any fragment
    // the manager restored in that container.
    getSupportFragmentManager().beginTransaction().replace(R.id.chat_content, new ChatFragment()).commit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    logger.trace("");
  }
}
