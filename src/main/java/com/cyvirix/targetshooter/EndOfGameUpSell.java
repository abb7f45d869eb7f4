/*
 * Shows an end-of-game dialog with a message, image buttons for other games and a close button.
 * All eight image buttons share imageButton_click, which picks a store string resource by the
 * clicked view's id and passes it to the panel's redirectToPlayStore, then dismisses the dialog.
 * The close button instead ends the game on the panel, shows an interstitial ad and dismisses.
 * Buttons are looked up in onCreate after setContentView, so the layout must contain every id used
 * here.
 */
package com.cyvirix.targetshooter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class EndOfGameUpSell extends Dialog {
	private Context _context;
	private TSPanel _panel;
	private String _msg;

	public EndOfGameUpSell(Context context, TSPanel panel, String msg) {
		super(context);
		_context = context;
		_panel = panel;
		_msg = msg;
	}

	private void imageButton_click(View v) {
		// The id of the clicked view selects the entry; for example, a tap on R.id.brick_buster
		// sends the play_store_brick_buster string. The target_shooter button maps to
		// play_store_air_defense.
		switch (v.getId()) {
		case R.id.target_shooter:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_air_defense));
			break;
		case R.id.sea_wars:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_sea_wars));
			break;
		case R.id.brick_buster:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_brick_buster));
			break;
		case R.id.rock_blaster:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_rock_blaster));
			break;
		case R.id.eggmania:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_eggmania));
			break;
		case R.id.cannon_wars:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_cannon_wars));
			break;
		case R.id.bunny_blaster:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_bunny_blaster));
			break;
		case R.id.square_drop:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_squaredrop));
		// The last case runs into an empty default, so it ends just as a break would; an id with
		// no case only dismisses.
		default:
		}
		dismiss();
	}

	private void close_click() {
		// EndGame runs before ShowInterstitialAd, and the dialog closes only after both calls
		// return.
		_panel.EndGame();
		_panel.ShowInterstitialAd();
		dismiss();
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.end_of_game_upsell);
		TextView tv = findViewById(R.id.custom_msg);
		tv.setText(_msg);

		// find the image buttons
		View image_button = findViewById(R.id.target_shooter);
		// Each listener forwards its own view, so one handler can tell the eight buttons apart by
		// id. A button added to the layout needs both a listener here and a case in
		// imageButton_click.
		image_button
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imageButton_click(v);
					}
				});
		
		image_button = findViewById(R.id.rock_blaster);
		image_button
		        .setOnClickListener(new android.view.View.OnClickListener() {
		
		            @Override
		            public void onClick(View v) {
		                imageButton_click(v);
		            }
		        });
		
		
		image_button = findViewById(R.id.brick_buster);
		image_button
		        .setOnClickListener(new android.view.View.OnClickListener() {
		
		            @Override
		            public void onClick(View v) {
		                imageButton_click(v);
		            }
		        });
		
		
		image_button = findViewById(R.id.eggmania);
        image_button
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageButton_click(v);
                    }
                });
		
		image_button = findViewById(R.id.cannon_wars);
        image_button
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageButton_click(v);
                    }
                });
		
		image_button = findViewById(R.id.bunny_blaster);
        image_button
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageButton_click(v);
                    }
                });
		
		image_button = findViewById(R.id.sea_wars);
        image_button
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageButton_click(v);
                    }
                });
        
        image_button = findViewById(R.id.square_drop);
        image_button
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageButton_click(v);
                    }
                });
        
        

		// find the close window button
		View closeButton = findViewById(R.id.custom_prompt_no_btn);
		// The close control reuses the custom_prompt_no_btn id. Back is not overridden here, so
		// Dialog's default back handling closes the dialog without calling EndGame or showing the
		// ad.
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				close_click();
			}
		});		
	}
}
