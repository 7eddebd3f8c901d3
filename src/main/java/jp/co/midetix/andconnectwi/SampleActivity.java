/*
 * Shows a screen with two clickable labels and holds a binding to a weight service only while the
 * activity is in the foreground. It binds in onResume and unbinds in onPause. The service
 * reference arrives asynchronously through the ServiceConnection. The click handlers forward to
 * the service only once that reference is set.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class SampleActivity extends Activity {

	boolean bScanning = true;
	SALService_Weight objService;

	private ServiceConnection objServiceConnection = new ServiceConnection(){    

			public void onServiceConnected(ComponentName className, IBinder service) {

				// The cast requires the bound service's onBind to return a SALServiceBinderWeight;
				// any other Binder type throws ClassCastException here.
				SALService_Weight.SALServiceBinderWeight binder = (SALService_Weight.SALServiceBinderWeight) service;

				SampleActivity.this.objService = binder.getService();
				
			}

			public void onServiceDisconnected(ComponentName className) {

				objService.getConnectedDevice();
				objService = null;

			} 
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_main);
			
			
			TextView txtScan = (TextView) findViewById(R.id.scan);
			// These clicks do nothing until the bind started in onResume has completed.
			txtScan.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v) {
				
					if (objService != null) objService.connectToDevice("00:00:5E:00:53:01");
				
				}
			});
			
			TextView txtDownload = (TextView) findViewById(R.id.getData);
			txtDownload.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v) {
				
					if (objService != null) objService.getStatisticalDataHeaders();
				
				}
			});

		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.slide, menu);
			return true;
		
		}
		
		@Override
	    protected void onResume(){
			
	        // This bind pairs with the unbind in onPause, so each resume/pause cycle holds one
	        // binding; BIND_AUTO_CREATE creates the service if it is not already running.
	        super.onResume();
	        
	        // bind to the weight service
	        bindService(new Intent(this, SALBLEService43_Weight.class), objServiceConnection, Context.BIND_AUTO_CREATE);
	        
	    }

		@Override
		protected void onPause(){

			// onResume binds again
			unbindService(objServiceConnection);
			// Cleared here because onServiceDisconnected is not called on a normal unbind; without
			// this, clicks after a pause would still call into the service.
			objService = null;
			super.onPause();

		}

	}
