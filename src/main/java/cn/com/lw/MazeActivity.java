/*
 * Handles touch input for a pattern screen drawn by a LockPatternView. All state lives on the view
 * and is redrawn after every event: selected point indexes, hint text, error flag, button states,
 * and the saved and secondary passwords. A touch down at or below footerY starts a new pattern,
 * moves add each point rectangle they hit, and lifting checks the pattern. At least four points
 * are required. With no saved maze password the pattern is entered twice and must match; otherwise
 * it is compared with the saved one. Lifting on the available left button clears the old password,
 * keeps the first entry, or saves the final password and finishes.
 */
package cn.com.lw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.LockPatternView;
import unnamed.ResultFinishTask;

public class MazeActivity extends Activity {
	LockPatternView mazeView;

	/**
	 * Bitmaps put in this list are recycled and the list is cleared when the activity is
	 * destroyed.
	 */
	public List bitmaps = new ArrayList();

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		
		this.mazeView = new LockPatternView( this, 1);
		
		setContentView( this.mazeView);
	}
	
	@Override
	protected void onDestroy() {
		for ( int i = 0; i < this.bitmaps.size(); i++) {
			if ( this.bitmaps != null && !(( Bitmap) this.bitmaps.get( i)).isRecycled())
				(( Bitmap) this.bitmaps.get( i)).recycle();
		}

		this.bitmaps.clear();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// 触摸位置减去状态栏高度
		float y = event.getY() - this.mazeView.statusBarHeight;
			
		// 按钮不可用且密码未一致时记录触摸位置
		if ( this.mazeView.leftButton == this.mazeView.unavailableButton && !( this.mazeView.hintText.equals( "密码一致"))) {
			this.mazeView.touchX = x;
			this.mazeView.touchY = y;
		}

		switch ( event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 如果密码已一致,则不再响应触摸
			if ( y >= this.mazeView.footerY && !( this.mazeView.hintText.equals( "密码一致"))) {
				// Starting a new stroke clears the previous pattern and the error flag, disables
				// the left button, and records the point under the finger, if there is one.
				this.mazeView.selectedPoints.clear();
				this.mazeView.touching = true;
				this.mazeView.hintText = "绘制完成松开手指即可";
				this.mazeView.error = false;
				
				// 设置为按钮不可用
				if ( this.mazeView.leftButton != this.mazeView.unavailableButton)
					this.mazeView.leftButton = this.mazeView.unavailableButton;
				
				// No duplicate check is needed here, because the list was just cleared.
				for ( int i = 0; i < this.mazeView.pointRects.size(); i++) {
				    if ( (( Rect) this.mazeView.pointRects.get( i)).contains((int) x, (int) y))
				    	this.mazeView.selectedPoints.add( i);
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			this.mazeView.touching = false;
			
			// A short pattern is rejected before any password comparison; for example, a
			// three-point stroke only shows the minimum-points hint.
			if ( this.mazeView.selectedPoints.size() < 4) {
				this.mazeView.hintText = "最少连接4个点";
				this.mazeView.error = true;
			}
			else if ( !( this.mazeView.savedPassword.startsWith( "maze")) && !this.mazeView.passwordType.endsWith( "1")) {
				if ( this.mazeView.secondaryPassword == null) {
					this.mazeView.hintText = "图案已保存";

					this.mazeView.leftButton = this.mazeView.availableButton;
				}
				else if ( this.mazeView.secondaryPassword.equals( this.mazeView.selectedPoints.toString())) {
					this.mazeView.hintText = "密码一致";
					
					this.mazeView.leftButton = this.mazeView.availableButton;
				}
				else {
					this.mazeView.hintText = "两次密码不一致，请重新输入";
					this.mazeView.error = true;
					
					this.mazeView.leftButton = this.mazeView.unavailableButton;
				}
			}
			else {
				// The old-password check joins the indexes after the maze prefix and compares the
				// result with savedPassword; for example, points 0, 4, 8, 5 give maze0485.
				String password = "maze";
				
				for ( int i = 0; i < this.mazeView.selectedPoints.size(); i++)
					password += this.mazeView.selectedPoints.get( i);

                if ( this.mazeView.savedPassword.equals( password)) {
                	// When passwordType ends in 1, a correct pattern schedules ResultFinishTask on
                	// a Timer after 500 ms. Otherwise the left button becomes available so the
                	// user can go on.
                	if ( this.mazeView.passwordType.endsWith( "1")) {
        				this.mazeView.hintText = "旧密码输入正确，即将跳转";
        				
        				Timer timer = new Timer();
        				timer.schedule(new ResultFinishTask(this), 500);
                	}
                	else {
        				this.mazeView.hintText = "旧密码输入正确";

        				this.mazeView.leftButton = this.mazeView.availableButton;
                	}
				}
				else {
					this.mazeView.hintText = "旧密码输入错误";
					this.mazeView.error = true;
				}
			}

			// The button is read from the lift position, and only after the pattern result above
			// has been set on this same lift.
			if ( this.mazeView.leftButton == this.mazeView.availableButton && this.mazeView.buttonRect.contains((int) x, (int) y)) {
				// After a correct old pattern, clearing savedPassword sends later lifts to the
				// new-pattern branch.
				if ( this.mazeView.savedPassword.startsWith( "maze")) {
					this.mazeView.savedPassword = "";
					this.mazeView.hintText = "请输入新的解锁密码图案";
					
					this.mazeView.leftButton = this.mazeView.unavailableButton;
					this.mazeView.selectedPoints.clear();
				}
				else {
					// On the first new entry it keeps the pattern as secondaryPassword and asks
					// again. On a matching second entry it stores the pattern in maze-prefixed
					// form under the password key and closes.
					if ( this.mazeView.secondaryPassword == null) {
						this.mazeView.hintText = "请再次输入新的解锁密码图案";
						this.mazeView.rightButton = this.mazeView.finalButton;
						this.mazeView.secondaryPassword = this.mazeView.selectedPoints.toString();
						
						this.mazeView.leftButton = this.mazeView.unavailableButton;
						this.mazeView.selectedPoints.clear();
					}
					else {
						String password = "maze";
						
						for ( int i = 0; i < this.mazeView.selectedPoints.size(); i++)
							password += this.mazeView.selectedPoints.get( i);
						
						this.mazeView.resourceHelper.prefs.edit().putString( this.getString( this.mazeView.resourceHelper.getResourceId( "string", "password")), password).commit();
						this.finish();
					}
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Once both entries match, moves are ignored so the confirmed pattern stays as drawn.
			if ( !( this.mazeView.hintText.equals( "密码一致"))) {
				if ( this.mazeView.touching) {
					for ( int i = 0; i < this.mazeView.pointRects.size(); i++) {
						if ( (( Rect) this.mazeView.pointRects.get( i)).contains((int) x, (int) y)) {
							// The inner scan keeps each point index in the list at most once, in
							// the order the finger first reached it.
							boolean addPosition = true;
							
							for ( int j = 0; j < this.mazeView.selectedPoints.size(); j++) {
								if ( i == ((Integer) this.mazeView.selectedPoints.get( j)).intValue()) {
									addPosition = false;
								}
							}
							
							if ( addPosition)
								this.mazeView.selectedPoints.add( i);
						}
					}
				}
			}
		}

		this.mazeView.postInvalidate();
		
		return super.onTouchEvent(event);
	}
}
