/*
 * Base activity that gives its screens a shared title bar and a five-button bottom bar. Each
 * setContentView override loads the layout, then calls requestTitle and requestButtons, which find
 * the settings, title, back and button1 to button5 views, show or hide them from the hasX hooks,
 * and attach click listeners. A bottom click first marks its button through setSelectedButton,
 * which fires the onButtonNSelected hook, and then bottomN opens the matching screen and finishes
 * this one. Subclasses customize the bars by overriding the has, onSet and onSelected hooks.
 */
package zj.health.fydr.ui;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brarario.health.wxcs.R;

import zj.health.fydr.ui.article.DynamicalDetailPage;
import zj.health.fydr.ui.article.IntroductionDetailPage;
import zj.health.fydr.ui.article.OpinionDetailPage;
import zj.health.fydr.ui.article.TreatmentDetailPage;

public abstract class AbsCommonActivity extends AbsRequestActivity {
	/**
	 * Buffer that setButton refills with the current display size.
	 */
	private DisplayMetrics dis=new DisplayMetrics(); 
	/**
	 * Stretches the bottom bar to the screen width and sets its height to width*80/540 with
	 * integer division; for example, 720 px wide gives 57600/540 = 106 px. It must run after the
	 * layout is set, and the bar's parent must be a LinearLayout for the params cast to succeed.
	 */
	public final void setButton() {
		LinearLayout sympiton_buttom =(LinearLayout)this.findViewById(R.id.sympiton_buttom);
		this.getWindowManager().getDefaultDisplay().getMetrics(dis);
		int width_screen=dis.widthPixels;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sympiton_buttom.getLayoutParams();
		params.width=width_screen;
		params.height=width_screen*80/540;
		sympiton_buttom.setLayoutParams(params);
	}
	
	public final ImageView getButton1() {
		return (ImageView) findViewById(R.id.button1);
	}
	public final ImageView getButton2() {
		return (ImageView) findViewById(R.id.button2);
	}
	public final ImageView getButton3() {
		return (ImageView) findViewById(R.id.button3);
	}
	public final ImageView getButton4() {
		return (ImageView) findViewById(R.id.button4);
	}
	public final ImageView getButton5() {
		return (ImageView) findViewById(R.id.button5);
	}
	
	/**
	 * Default hooks: settings hidden and all five bottom buttons shown; subclasses override them
	 * to change what requestTitle and requestButtons display.
	 */
	public boolean hasSettings(){
		return false;
	}
	
	public boolean hasButton1(){
		return true;
	}
	
	public boolean hasButton2(){
		return true;
	}
	
	public boolean hasButton3(){
		return true;
	}
	
	public boolean hasButton4(){
		return true;
	}
	
	public boolean hasButton5(){
		return true;
	}
	
	public int getSelectedButton(){
		return 1;
	}
	
	/**
	 * 
	 * @param selection
	 *            1 .. 5 the select button number
	 */
	public void setSelectedButton(int selection) {
		// Selection 0 clears all five buttons. For 1 to 5, that button is selected and the others
		// cleared, but only if it was not already selected, so its hook fires once per change. Any
		// other value does nothing.
		ImageView b1 = this.getButton1();
		ImageView b2 = this.getButton2();
		ImageView b3 = this.getButton3();
		ImageView b4 = this.getButton4();
		ImageView b5 = this.getButton5();

		switch (selection) {
		case 0:
			b1.setSelected(false);
			b2.setSelected(false);
			b3.setSelected(false);
			b4.setSelected(false);
			b5.setSelected(false);
		}

		switch (selection) {
		case 1:
			if (!b1.isSelected()) {
				b1.setSelected(true);
				b2.setSelected(false);
				b3.setSelected(false);
				b4.setSelected(false);
				b5.setSelected(false);
				onButton1Selected(b1);
			}
			break;
		case 2:
			if (!b2.isSelected()) {
				b1.setSelected(false);
				b2.setSelected(true);
				b3.setSelected(false);
				b4.setSelected(false);
				b5.setSelected(false);
				onButton2Selected(b2);
			}
			break;
		// Example: with b3 unselected, selection 3 sets b3, clears the other four and calls
		// onButton3Selected(b3); calling again with 3 changes nothing.
		case 3:
			if (!b3.isSelected()) {
				b1.setSelected(false);
				b2.setSelected(false);
				b3.setSelected(true);
				b4.setSelected(false);
				b5.setSelected(false);
				onButton3Selected(b3);
			}
			break;
		case 4:
			if (!b4.isSelected()) {
				b1.setSelected(false);
				b2.setSelected(false);
				b3.setSelected(false);
				b4.setSelected(true);
				b5.setSelected(false);
				onButton4Selected(b4);
			}
			break;
		case 5:
			if (!b5.isSelected()) {
				b1.setSelected(false);
				b2.setSelected(false);
				b3.setSelected(false);
				b4.setSelected(false);
				b5.setSelected(true);
				onButton5Selected(b5);
			}
			break;
		}
	}
	
	/**
	 * Empty hooks called by setSelectedButton after the matching button is marked.
	 */
	public void onButton1Selected(ImageView b){
		
	}
	
	public void onButton2Selected(ImageView b){
		
	}

	public void onButton3Selected(ImageView b){
		
	}
	
	public void onButton4Selected(ImageView b){
		
	}
	
	public void onButton5Selected(ImageView b){
		
	}
	
	public void onSetTitle(TextView tv){
		
	}
	
	public void onSetBack(Button b){
	}
	
	public void onSetButton1(ImageView b){
		
	}
	
	public void onSetButton2(ImageView b){
		
	}

	public void onSetButton3(ImageView b){
		
	}
	
	public void onSetButton4(ImageView b){
		
	}
	
	public void onSetButton5(ImageView b){
		
	}
	
	public void onSettingsClick(View v) {
		
	}
	
	/**
	 * Passed to runOnUiThread, so it can be called from any thread. The settings view is made
	 * INVISIBLE rather than GONE, so it keeps its layout space.
	 */
	public void requestTitle() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean hasSettings =hasSettings();
				View v = findViewById(R.id.settings);
				v.setVisibility(hasSettings ? View.VISIBLE : View.INVISIBLE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSettingsClick(v);
					}
				});
				TextView tv = (TextView) findViewById(R.id.title);
				onSetTitle(tv);
				// This finish listener is replaced just below on the same view, so tapping back
				// actually goes home.
				v = findViewById(R.id.back);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				Button b = (Button) findViewById(R.id.back);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						homeOnClickListener();
					}
				});
			}
		});
	}

	/**
	 * If a FrontPageActivity is already in the task, CLEAR_TOP closes every activity above it,
	 * this one included. Otherwise a new one starts on top and this activity stays.
	 */
	public void homeOnClickListener() {
		Intent i = new Intent(AbsCommonActivity.this, FrontPageActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * Each bottomN starts its screen and finishes this activity, so switching tabs does not stack
	 * activities.
	 */
	public void bottom1() {
		startActivity(new Intent(this,FrontPageActivity.class));
		finish();
	}

	public void bottom2() {
		startActivity(new Intent(this,DynamicalDetailPage.class));
		finish();
	}

	public void bottom3() {
		startActivity(new Intent(this,OpinionDetailPage.class));
		finish();
	}
	
	public void bottom4() {
		startActivity(new Intent(this,TreatmentDetailPage.class));
		finish();
	}
	
	public void bottom5() {
		startActivity(new Intent(this,IntroductionDetailPage.class));
		finish();
	}
	
	/**
	 * A button whose hasButtonN is false becomes GONE and frees its space. A shown button gets its
	 * onSetButtonN hook and then a click listener.
	 */
	public void requestButtons() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					boolean hasButton1 = hasButton1();
					boolean hasButton2 = hasButton2();
					boolean hasButton3 = hasButton3();
					boolean hasButton4 = hasButton4();
					boolean hasButton5 = hasButton5();
					ImageView b1 = getButton1();
					b1.setVisibility(hasButton1 ? View.VISIBLE : View.GONE);
					if (hasButton1){
						onSetButton1(b1);
						b1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A tap on the already-selected button is ignored. Otherwise the
								// selection is updated before bottom1 navigates.
								if (!b1.isSelected()) {
									setSelectedButton(1);
									bottom1();
								}
							}
						});
					}
					ImageView b2 = getButton2();
					b2.setVisibility(hasButton2 ? View.VISIBLE : View.GONE);
					if (hasButton2){
						onSetButton2(b2);
						b2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!b2.isSelected()) {
									setSelectedButton(2);
									bottom2();
								}
							}
						});
					}
					ImageView b3 = getButton3();
					b3.setVisibility(hasButton3 ? View.VISIBLE : View.GONE);
					if (hasButton3){
						onSetButton3(b3);
						b3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!b3.isSelected()) {
									setSelectedButton(3);
									bottom3();
								}
							}
						});
					}
					ImageView b4 = getButton4();
					b4.setVisibility(hasButton4 ? View.VISIBLE : View.GONE);
					if (hasButton4){
						onSetButton4(b4);
						b4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!b4.isSelected()) {
									setSelectedButton(4);
									bottom4();
								}
							}
						});
					}
					ImageView b5 = getButton5();
					b5.setVisibility( hasButton5 ? View.VISIBLE : View.GONE);
					if (hasButton5){
						onSetButton5(b5);
						b5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setSelectedButton(5);
								bottom5();
							}
						});
					}
				}catch(Exception e){
					// Any exception, such as a null from findViewById for a button view absent
					// from the layout, is only printed, and the buttons after it stay
					// unconfigured.
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// super runs first so the views exist before the lookups. The title setup is queued ahead
		// of the buttons.
		super.setContentView(layoutResID);
		requestTitle();
		requestButtons();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		requestTitle();
		requestButtons();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		requestTitle();
		requestButtons();
	}

}
