/*
 * Routes callbacks from several libraries through one class. Each instance captures a receiver
 * object and an integer kind, and each interface method casts the receiver to the type that method
 * expects. The two methods that serve several callers, onActivityResult and execute, switch on
 * kind to choose a body. The other methods ignore kind and assume a single receiver type. Their
 * jobs are: rebuilding IME content for a view, draining a cursor into an event store, parsing a
 * weights file and then loading per-rule files, and forwarding to breadcrumb registration or a
 * latch helper.
 */
package app.callbacks3;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.facebook.login.LoginClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.yalantis.ucrop.UCrop;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelCity;
import de.tallator.bibflirt.models.ModelProfileKt;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.login.AddPictureActivity;
import de.tallator.bibflirt.ui.main.NotesAdapter;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import app.applink.h_2;

import app.analytics.g_2;

import io.realm.Realm;
import io.realm.RealmList;

import j5.r_2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.core.AppContextHolder;
import app.core.IntentExtras;
import app.core.ToastFactory;
import app.core.UtilsKt;
import app.async.ExceptionHandlers;
import app.login.coroutines.FillHabitationCoroutine;
import app.login.coroutines.MissingDataFragment;

import androidx.core.view.ViewCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks3.e_2;
import app.callbacks3.f_2;

import de.tallator.bibflirt.utils.CoroutineLaunch;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackDispatcher implements e_2,h_2.a_2,LoginClient.c_2,r_2.a_2,BreadcrumbSource,Continuation,ActivityResultCallback<ActivityResult>,CountryCodePicker.a_2,NavigationBarView.a_2,Realm.Transaction
{
	// Selects which callback body runs for the captured receiver.
	public final int kind;
	/**
	 * The runtime type must match what the invoked method expects for the current kind, or the
	 * cast throws ClassCastException.
	 */
	public final Object receiver;

	/**
	 * Both fields are final, so one instance stays bound to a single receiver and a single body
	 * for its whole life.
	 */
	public CallbackDispatcher(final Object receiver,final int kind)
	{
		this.kind=kind;
		this.receiver=receiver;
	}

	/**
	 * On API 25 and up, when the lowest bit of flags is set, b() is called on the wrapped content
	 * first. If that call throws, the method logs the failure and returns false without delivering
	 * anything.
	 */
	@Override public final boolean a(final f_2 contentInfoWrapper,int flags,Bundle bundle)
	{
		final View v=(View)this.receiver;
		boolean success=false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		{
			if((flags&1) != 0)
			{
				try
				{
					contentInfoWrapper.a.b();
				}
				catch(final Exception e)
				{
					Log.w("InputConnectionCompat","Can't insert content from IME; requestPermission() failed",e);
					return success;
				}
				final InputContentInfo inputContentInfo=(InputContentInfo)contentInfoWrapper.a.e();
				// A null bundle becomes an empty one, and a non-null bundle is copied, so the
				// caller's Bundle is never modified.
				if(bundle==null)
				{
					bundle=new Bundle();
				}
				else
				{
					bundle=new Bundle(bundle);
				}
				bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",inputContentInfo);
			}
		}
		final ClipData clipData=new ClipData(contentInfoWrapper.a.d(),new ClipData.Item(contentInfoWrapper.a.a()));
		// Source 2 is ContentInfoCompat's input-method source. When the permission branch did not
		// run, the extras are still the caller's original bundle or null.
		androidx.core.view.ContentInfoCompat.Builder builder;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
			{builder=new androidx.core.view.ContentInfoCompat.Builder(clipData,2);}
		else
			{builder=new androidx.core.view.ContentInfoCompat.Builder(clipData,2);}
		builder.setLinkUri(contentInfoWrapper.a.c());
		builder.setExtras(bundle);
		final androidx.core.view.ContentInfoCompat contentInfo=builder.build();
		// Reports success only when performReceiveContent returns null.
		if(ViewCompat.performReceiveContent(v,contentInfo)==null)
			{success=true;}
		return success;
	}

	@Override
	public final Object apply(final Object o){
		// Reads rows until moveToNext returns false, so an empty cursor makes no calls. Each row's
		// int column 0 and string column 1 go to m with the MAX_RETRIES_REACHED status.
		final r_2 eventStore=(r_2)this.receiver;
		final Cursor cursor=(Cursor)o;
		while(cursor.moveToNext())
		{
			final int anInt=cursor.getInt(0);
			final String text=cursor.getString(1);
			eventStore.m(anInt,f5.c_2.a_2.MAX_RETRIES_REACHED,text);
		}
		// The continuation produces no value of its own.
		return null;
	}

	// Weights file: 4-byte little-endian header length, a JSON header with the tensor shapes, then the float data.
	@Override public final void b(File file)
	{
		final List<h4.d_2.b_2> slaves=(List<h4.d_2.b_2>)this.receiver;
		HashMap<String,h4.a_2> weights=null;
		// When q4.a_2.b(g_2.class) returns true, parsing is skipped and weights stays null.
		if(!q4.a_2.b(g_2.class))
		{
			try
			{
				final FileInputStream fileInputStream=new FileInputStream(file);
				// available() is taken as the file length, and the whole file is read into memory
				// in one array.
				final int available=fileInputStream.available();
				final DataInputStream dataInputStream=new DataInputStream(fileInputStream);
				final byte[] byteArray=new byte[available];
				dataInputStream.readFully(byteArray);
				dataInputStream.close();
				if(available>=4)
				{
					final ByteBuffer wrap=ByteBuffer.wrap(byteArray,0,4);
					wrap.order(ByteOrder.LITTLE_ENDIAN);
					final int headerLength=wrap.getInt();
					// The first tensor starts just past the JSON header. For example, a header
					// length of 100 puts it at byte 104.
					int offset=headerLength+4;
					if(available>=offset)
					{
						final JSONObject jsonObject=new JSONObject(new String(byteArray,4,headerLength,fd.a_2.b));
						final JSONArray names=jsonObject.names();
						final int length=names.length();
						final String[] keys=new String[length];
						for(int k=0;k<length;++k)
							{keys[k]=names.getString(k);}
						// Tensors are read back to back in sorted name order, so the data block
						// must be laid out in that same order.
						if(length>1)
							{Arrays.sort(keys);}
						final HashMap<String,h4.a_2> parsed=new HashMap<String,h4.a_2>();
						boolean complete=true;
						for(final String key:keys)
						{
							if(key==null)
								{continue;}
							final JSONArray jsonArray=jsonObject.getJSONArray(key);
							final int dimensionCount=jsonArray.length();
							final int[] dimensions=new int[dimensionCount];
							// size is the product of the dimensions. For example, shape [3,4]
							// gives 12 floats, which is 48 bytes.
							int size=1;
							for(int k=0;k<dimensionCount;++k)
							{
								dimensions[k]=jsonArray.getInt(k);
								size*=dimensions[k];
							}
							final int byteCount=size*4;
							final int end=offset+byteCount;
							// A tensor that runs past the end of the file marks the set
							// incomplete, and the partial map is then discarded.
							if(end>available)
							{
								complete=false;
								break;
							}
							final ByteBuffer wrap2=ByteBuffer.wrap(byteArray,offset,byteCount);
							wrap2.order(ByteOrder.LITTLE_ENDIAN);
							final h4.a_2 tensor=new h4.a_2(dimensions);
							wrap2.asFloatBuffer().get(tensor.c,0,size);
							parsed.put(key,tensor);
							// The next tensor starts right after this one, with no padding between
							// them.
							offset=end;
						}
						if(complete)
							{weights=parsed;}
					}
				}
			}
			catch(final Exception e)
			{
				// an unreadable weights file leaves the weights unset
			}
			catch(final Throwable t)
			{
				// Throwables that are not Exceptions are passed to q4.a_2.a together with g_2's
				// class.
				q4.a_2.a(g_2.class,t);
			}
		}
		Map<String,h4.a_2> mapped=null;
		if(weights!=null)
		{
			mapped=new HashMap<String,h4.a_2>();
			final Map<String,String> m1;
			if((q4.a_2.b(h4.b_2.class)))
				{m1=null;}
			else
			{
				Map<String,String> mapping;
				try
				{
					mapping=h4.b_2.m;
				}
				catch(final Throwable t)
				{
					q4.a_2.a(h4.b_2.class,t);
					mapping=null;
				}
				m1=mapping;
			}
			// A name with an entry in h4.b_2.m is renamed to that entry's value, and other names
			// keep their own key. A mapped entry whose value is null ends the whole method before
			// any model is built.
			for(final Map.Entry<String,h4.a_2> entry:weights.entrySet())
			{
				String s2;
				if(m1.containsKey(entry.getKey()))
				{
					s2=m1.get(entry.getKey());
					if(s2==null)
						{return;}
				}
				else
				{s2 = entry.getKey();}
				mapped.put(s2, entry.getValue());
			}
		}
		h4.b_2 model=null;
		if(mapped!=null)
		{
			// If the constructor throws, model stays null, and then no rule files are processed.
			try{model=new h4.b_2(mapped);}catch(final Exception e)
			{
				// rejected weights leave the model unset
			}
		}
		if(model!=null)
			{for(final h4.d_2.b_2 rule:slaves)
			{
				final String fileName=c5.a_2.c(new StringBuilder().append(rule.a).append('_'),rule.d,"_rule");
				final String url=rule.c;
				final h4.e_2 callback=new h4.e_2(0,rule,model);
				final File file2=new File(g_2.a(),fileName);
				if(url!=null&&!file2.exists())
					{new h_2(url,file2,callback).execute(new String[0]);}
				else
					{callback.b(file2);}
			}}
	}

	@Override public final void onActivityResult(final ActivityResult o)
	{
		// Kind 6 serves AddPictureActivity, and every other kind is treated as
		// MissingDataFragment.
		switch(this.kind)
		{
		case 6:
			final AddPictureActivity addPictureActivity=(AddPictureActivity)this.receiver;
			// -1 is Activity.RESULT_OK, and any other result code does nothing.
			if(((ActivityResult)o).getResultCode()==-1)
			{
				final Intent data = ((ActivityResult)o).getData();
				// The error toast appears only when neither the returned intent's data URI nor the
				// activity's pictureUri is present.
				if(((data != null) ? data.getData() : null)==null&&addPictureActivity.pictureUri==null)
				{
					Timber.w("uri is null",Arrays.copyOf(new Object[0],0));
					final CharSequence text = AppContextHolder.getContext().getResources().getText(R.string.misc_error);
					ToastFactory.makeToast(0,text).show();
				}
				else
				{
					Uri Data;
					// Source order: pictureUri when the intent has no data URI, then the file path
					// in the response_facebook_image extra, then the intent's data URI.
					if(((data!=null)?data.getData():null)==null)
						{Data=addPictureActivity.pictureUri;
						Intrinsics.checkNotNull(Data);}
					else if(data.getStringExtra("response_facebook_image")!=null)
					{
						final String stringExtra = data.getStringExtra("response_facebook_image");
						Intrinsics.checkNotNull(stringExtra);
						final File file = new File(stringExtra);
						final Uri fromFile = Uri.fromFile(file);
						Data=fromFile;
					}
					else
					{
						Data=data.getData();
						Intrinsics.checkNotNull(Data);
					}
					final File cacheDir = addPictureActivity.getCacheDir();
					// Every crop writes to the same cache file, so each crop replaces the previous
					// output.
					final File file2 = new File(cacheDir,"cropped");
					final Uri fromFile2 = Uri.fromFile(file2);
					final UCrop.Options options = new UCrop.Options();
					options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
					options.setCompressionQuality(70);
					options.setShowCropGrid(true);
					options.setCropGridColumnCount(5);
					options.setCropGridRowCount(5);
					options.setCropFrameColor(d0.a_2.getColor(addPictureActivity,R.color.white));
					options.setCircleDimmedLayer(false);
					options.setShowCropFrame(true);
					options.setAllowedGestures(3,3,3);
					options.setCropFrameStrokeWidth(1);
					final int statusBarColor = aa.h_2.z(addPictureActivity,com.yalantis.ucrop.R.attr.colorPrimary,-1);
					// Throws only when the first lookup gives -1 and the second lookup, with
					// default 0, gives 0. A -1 from the first lookup with a non-zero second result
					// is used as the color.
					if(statusBarColor==-1&&aa.h_2.z(addPictureActivity,com.yalantis.ucrop.R.attr.colorPrimary,0)==0)
						{throw new IllegalStateException("colorPrimary could not be loaded");}
					else
					{
						options.setStatusBarColor(statusBarColor);
						// The crop is square, its result is capped at 1080 by 1080 pixels, and it
						// is delivered through cropLauncher.
						final Intent intent=UCrop.of(Data,fromFile2).withAspectRatio(1.0f,1.0f).withMaxResultSize(1080,1080).withOptions(options).getIntent(addPictureActivity);
						addPictureActivity.cropLauncher.launch(intent);
						return;
					}
				}
			}
			return;
		default:
			// checkNotNull throws if RESULT_OK arrives without an intent. The habitation extra is
			// stored as the profile's residence. FillHabitationCoroutine is then launched on the
			// view lifecycle scope with ExceptionHandlers.ignoringHandler.
			final MissingDataFragment missingDataFragment=(MissingDataFragment)this.receiver;
			if(((ActivityResult)o).getResultCode()==-1)
			{
				final Intent data2 = ((ActivityResult)o).getData();
				Intrinsics.checkNotNull(data2);
				final ModelCity modelCity = IntentExtras.get(data2,"habitation",ModelCity.class);
				missingDataFragment.getProfile().setResidence(modelCity.asResidence());
				final FillHabitationCoroutine fillHabitationCoroutine = new FillHabitationCoroutine(missingDataFragment.getProfile().getResidence(),missingDataFragment,null);
				CoroutineLaunch.launchWithDefaults(UtilsKt.getViewLifecycleScope(missingDataFragment),ExceptionHandlers.ignoringHandler,0,fillHabitationCoroutine,2);
			}
			return;
		}
	}

	@Override public final void execute(final Realm realm)
	{
		// Runs inside a Realm transaction. Kind 10 votes on a note, 11 reverses a RealmList in
		// place, 12 stores a profile copy, and any other kind updates a visitor.
		switch(this.kind)
		{
		case 10:
			final NotesAdapter.ZenreNixHolder zenreNixHolder=(NotesAdapter.ZenreNixHolder)this.receiver;
			// Each run sets voted to 1 and adds one to the like count.
			zenreNixHolder.getNote().setVoted(1);
			final ModelHyperZenreNix note=zenreNixHolder.getNote();
			note.setLike_count(note.getLike_count()+1);
			return;
		case 11:
			Collections.reverse((RealmList<?>)this.receiver);
			return;
		case 12:
			final OtherProfileFragment otherProfileFragment=(OtherProfileFragment)this.receiver;
			final ModelHyperDejavu hyperDejavu=ModelProfileKt.toHyperDejavu(otherProfileFragment.getProfile());
			// A null conversion result skips the write. The copy goes through the fragment's own
			// realm field, not the transaction's realm argument, and the managed result is kept in
			// dejavu.
			if(hyperDejavu!=null)
				{final Realm fragmentRealm = otherProfileFragment.realm;
				// A fragment whose realm field was never set fails with an uninitialized-property
				// exception instead of a plain NullPointerException.
				if(fragmentRealm==null)
					{Intrinsics.throwUninitializedPropertyAccessException("realm");
					throw null;}
				otherProfileFragment.dejavu=fragmentRealm.copyToRealmOrUpdate(hyperDejavu);}
			return;
		default:
			final ModelRealmVisitor modelRealmVisitor=(ModelRealmVisitor)this.receiver;
			// The visitor is marked revealed and no longer new before it is copied or updated into
			// the transaction's realm.
			modelRealmVisitor.setRevealed(true);
			modelRealmVisitor.setNew(false);
			realm.copyToRealmOrUpdate(modelRealmVisitor);
		}
	}

	@Override public final void registerBreadcrumbHandler(final BreadcrumbHandler breadcrumbHandler)
	{
		// Passes the captured proxy and the handler to AnalyticsDeferredProxy.c.
		AnalyticsDeferredProxy.c((AnalyticsDeferredProxy)this.receiver,breadcrumbHandler);
	}

	@Override
	public final Object then(final Task task){
		// Hands the captured CountDownLatch and the finished task to Utils.c and returns its
		// result as the continuation's value.
		return Utils.c((CountDownLatch)this.receiver,task);
	}
}
