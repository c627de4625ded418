package com.valririo.go;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the program: mvn -B -o test -Dtest=StartRunner (prints the first screen, saves target/start-screen.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo.name;
		System.out.println("Launcher activity: " + name);
		Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/start-screen.png");
	}

	static void print(View v) {
		if(v instanceof TextView && v.isShown()) System.out.println("  " + ((TextView)v).getText());
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) print(((ViewGroup)v).getChildAt(i));
	}
}
