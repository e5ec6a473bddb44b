/*
 * Bundles several unrelated callbacks into one object, where mode picks the branch for Realm
 * writes, activity results and task successes. The target field's type depends on that mode and on
 * which entry point runs, and it is cast without checks. onFileRead ignores mode and parses a
 * binary file with a 4-byte little-endian header length, a JSON header mapping names to shapes,
 * and packed float32 tensors. If parsing succeeds, it renames the tensors, builds a Model and
 * starts one rule download per job. then ignores mode as well and hands a CountDownLatch target
 * and the task to a helper.
 */
package app.events2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.renmetra.ComposeFragment;
import app.dialog.AppRaterDialogFragment;
import app.util.AppContext;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yalantis.ucrop.UCrop;

import auth.TokenResult;
import compat.ContextHelper;
import coroutines.ViewFinder;
import encoding.Encodings;
import fcm.TopicSyncer;
import files.FileTask;
import logging.Logger2;
import login.phone.SendTokenToBackendContinuation;
import photo.TakePictureFragment;
import queries.ResultUtils;
import safety.CrashGuard;
import strings.StringBuilders;
import theme.ThemeUtils;
import toast.ToastHelper;
import tracking.async.IoDispatcher;
import util.ListUtils;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelCity;
import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor;
import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;
import de.tallator.bibflirt.ui.login.AddPictureActivity;
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity;
import de.tallator.bibflirt.ui.main.DejavuFragment;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every interface method here reads the same two final fields, so a single instance serves
 * whichever callback its caller registers it for.
 */
public final class ActionCallback implements FileTask.Callback, Continuation, OnSuccessListener, Realm.Transaction,
        ActivityResultCallback, AppRaterDialogFragment.AppRaterPrefsSource {
    // selects which of the bundled callbacks runs for this instance
    public final int mode;
    /**
     * Each branch casts this to the type it expects, so a target that does not match the mode or
     * the entry point throws ClassCastException when the callback runs.
     */
    public final Object target;

    public ActionCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Target must be a List of ModelLoader.Job. The whole file is read into memory and decoded.
     * Downloads start only if every tensor fits in the file, every name maps to a non-null name
     * and the Model builds.
     */
    @Override
    public void onFileRead(File file) {
        List slaves = (List) this.target;
        HashMap params = null;
        // When CrashGuard has disabled LazyExtensions, parsing is skipped, params stays null and
        // nothing further happens.
        if (!CrashGuard.isDisabled(LazyExtensions.class)) {
            try {
                int MinArraySize = 4;
                FileInputStream fis = new FileInputStream(file);
                int fileLength = fis.available();
                DataInputStream inStream = new DataInputStream(fis);
                byte[] buffer = new byte[fileLength];
                inStream.readFully(buffer);
                inStream.close();

                // Files shorter than the 4-byte length prefix leave params null.
                if (fileLength >= MinArraySize) {

                    // the file starts with the little-endian length of a JSON header
                    ByteBuffer bb = ByteBuffer.wrap(buffer, 0, 4);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    int headerLength = bb.getInt();
                    // Example: prefix bytes 0x20 0 0 0 give headerLength 32, so the JSON occupies
                    // bytes 4 to 35 and tensor data starts at byte 36.
                    int headerEnd = MinArraySize + headerLength;

                    // A header that runs past the end of the file leaves params null.
                    if (fileLength >= headerEnd) {
                        String header = new String(buffer, MinArraySize, headerLength, Encodings.DEFAULT);
                        JSONObject jsonHeader = new JSONObject(header);

                        // sort the tensor names.
                        JSONArray tensorInfoNames = jsonHeader.names();
                        String[] tensorNames = new String[tensorInfoNames.length()];
                        for (int i = 0; i < tensorNames.length; ++i) {
                            tensorNames[i] = tensorInfoNames.getString(i);
                        }
                        // Tensor data is laid out back to back in sorted name order, so this sort
                        // decides each tensor's offset. Without it, the bytes would be assigned to
                        // the wrong names.
                        if (tensorNames.length > 1) {
                            Arrays.sort(tensorNames);
                        }

                        // read the tensors.
                        params = new HashMap<>();
                        int offset = headerEnd;

                        for (String tensorName : tensorNames) {

                            if (tensorName == null) {
                                continue;
                            }

                            JSONArray tensorInfo = jsonHeader.getJSONArray(tensorName);

                            // read the shape.
                            int[] shape = new int[tensorInfo.length()];
                            // shapeSize is the product of the dimensions, so an empty shape array
                            // gives 1, a single value.
                            int shapeSize = 1;
                            for (int i = 0; i < shape.length; ++i) {
                                shape[i] = tensorInfo.getInt(i);
                                shapeSize *= shape[i];
                            }

                            // read the tensor content.
                            int tensorSize = shapeSize * 4;
                            // Example: shape [3, 4] gives shapeSize 12 and tensorSize 48 bytes, so
                            // a tensor at offset 36 ends at 84, where the next one begins.
                            int tensorEnd = offset + tensorSize;

                            // a truncated file yields no parameters at all
                            if (tensorEnd > fileLength) {
                                params = null;
                                break;
                            }

                            ByteBuffer bb2 = ByteBuffer.wrap(buffer, offset, tensorSize);
                            // The byte order must be set before asFloatBuffer, because the float
                            // view takes the order current at the moment it is created.
                            bb2.order(ByteOrder.LITTLE_ENDIAN);
                            Tensor floatReceiver = new Tensor(shape);
                            // Copies exactly shapeSize floats, starting at this tensor's offset,
                            // into the tensor's data array.
                            bb2.asFloatBuffer().get(floatReceiver.data, 0, shapeSize);

                            params.put(tensorName, floatReceiver);

                            offset = tensorEnd;
                        }
                    }
                }
            } catch (Exception ignored) {
                // Malformed JSON, a failed read or a missing key discards everything parsed so
                // far.
                params = null;
            } catch (Throwable throwable) {
                // Throwables beyond Exception also discard the result and are reported to
                // CrashGuard under LazyExtensions.
                params = null;
                CrashGuard.handle(throwable, LazyExtensions.class);
            }
        }

        Model model = null;
        if (params != null) {

            HashMap remappedParams = new HashMap();

            Map<String, String> nameMapping = null;
            if (!CrashGuard.isDisabled(Model.class)) {
                try {
                    nameMapping = Model.nameMapping;
                } catch (Throwable throwable) {
                    CrashGuard.handle(throwable, Model.class);
                }
            }

            // Keys found in nameMapping are renamed and all others are copied unchanged. For
            // example, mapping {"a": "b"} turns tensor a into b while tensor c keeps its name.
            for (Map.Entry param : (Set<Map.Entry>) params.entrySet()) {
                String name = (String) param.getKey();

                // containsKey is checked first so that an explicit mapping to null can be told
                // apart from an absent key.
                if (nameMapping.containsKey(param.getKey())) {
                    name = nameMapping.get(param.getKey());
                    // a mapping to null invalidates the whole parameter set
                    if (name == null) {
                        remappedParams = null;
                        break;
                    }
                }

                remappedParams.put(
                        name,
                        param.getValue()
                );
            }

            // A failing Model constructor is swallowed, which leaves model null so no download
            // starts.
            if (remappedParams != null) {
                try {
                    model = new Model(remappedParams, null);
                } catch (Exception ignored) {
                }
            }
        }

        if (model != null) {
            // Every job shares the one Model through its own MultiTaskCallback. The download name
            // starts with the job's name and an underscore, followed by its version and "_rule".
            for (ModelLoader.Job slave : (List<ModelLoader.Job>) slaves) {
                ModelLoader.Job.Companion.download(
                        slave.source,
                        StringBuilders.appendAndBuild(new StringBuilder().append(slave.name).append('_'), slave.version, "_rule"),
                        new MultiTaskCallback(slave, model, 0)
                );
            }
        }
    }

    /**
     * Mode 5 handles a city picker result, mode 6 a picked photo, and any other mode a
     * picture-taking result whose payload is a Boolean.
     */
    @Override
    public void onActivityResult(Object o) {
        switch (mode) {
            case 5: {
                ComposeBaseFragment fragment = (ComposeFragment) target;
                ActivityResult result = (ActivityResult) o;
                // -1 is RESULT_OK
                if (result.getResultCode() == -1) {
                    Intent data = result.getData();
                    // The city is stored on the fragment before the callback and the refresh run,
                    // so both see the new value.
                    fragment.city = (ModelCity) data.getParcelableExtra("city");
                    ComposeBaseFragment.Callback callback = fragment.getCallback();
                    ModelCity city = fragment.city;
                    callback.onCitySelected(city);
                    fragment.refresh();
                }
                return;
            }
            case 6: {
                AddPictureActivity activity = (AddPictureActivity) target;
                ActivityResult result = (ActivityResult) o;
                if (result.getResultCode() == -1) {
                    Intent data = result.getData();
                    // An error toast appears only when the intent carries no URI and the activity
                    // has no photoUri either.
                    if ((data != null ? data.getData() : null) == null && activity.photoUri == null) {
                        Object[] args = new Object[0];
                        Logger2.tree.error("uri is null", Arrays.copyOf(args, 0));
                        CharSequence text = AppContext.get().getResources().getText(R.string.misc_error);
                        ToastHelper.makeText(text, 0).show();
                    } else {
                        Uri source;
                        // Source order: with no intent URI the activity's photoUri is used;
                        // otherwise a file path in the "response_facebook_image" extra wins over
                        // the intent's own URI.
                        if ((data != null ? data.getData() : null) == null) {
                            source = activity.photoUri;
                        } else if (data.getStringExtra("response_facebook_image") != null) {
                            String path = data.getStringExtra("response_facebook_image");
                            source = Uri.fromFile(new File(path));
                        } else {
                            source = data.getData();
                        }
                        File cacheDir = activity.getCacheDir();
                        // Every crop targets the same fixed file path in the cache directory.
                        Uri destination = Uri.fromFile(new File(cacheDir, "cropped"));
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                        options.setCompressionQuality(70);
                        options.setShowCropGrid(false);
                        options.setCropFrameColor(ContextHelper.ColorAccess.getColor(activity, R.color.white));
                        options.setCircleDimmedLayer(true);
                        options.setShowCropFrame(true);
                        options.setDimmedLayerColor(ContextHelper.ColorAccess.getColor(activity, R.color.black_38_percent));
                        options.setAllowedGestures(3, 3, 3);
                        options.setCropFrameStrokeWidth(1);
                        int primaryColor = ThemeUtils.resolveColor(activity, com.yalantis.ucrop.R.attr.colorPrimary, -1);
                        // -1 is the fallback passed to resolveColor, so when either theme
                        // attribute is missing the crop is never launched and an exception is
                        // thrown instead.
                        if (primaryColor == -1) {
                            throw new IllegalStateException("colorPrimary could not be loaded");
                        }
                        options.setToolbarColor(primaryColor);
                        int primaryDarkColor = ThemeUtils.resolveColor(activity, com.yalantis.ucrop.R.attr.colorPrimaryDark, -1);
                        if (primaryDarkColor == -1) {
                            throw new IllegalStateException("colorPrimaryDark could not be loaded");
                        }
                        options.setStatusBarColor(primaryDarkColor);
                        options.setToolbarWidgetColor(ContextHelper.ColorAccess.getColor(activity, R.color.white));
                        // Asks for a square crop capped at 1080 by 1080 pixels, saved as JPEG at
                        // quality 70 using the options above.
                        Intent intent = UCrop.of(source, destination).withAspectRatio(1.0F, 1.0F).withMaxResultSize(1080, 1080)
                                .withOptions(options).getIntent(activity);
                        activity.cropLauncher.a(intent, null);
                    }
                }
                return;
            }
            default: {
                TakePictureFragment fragment = (TakePictureFragment) target;
                Boolean successful = (Boolean) o;
                // On success, the picture URI is returned to the caller as RESULT_OK and the
                // hosting activity finishes; a false result leaves the screen open.
                if (successful) {
                    Activity activity = fragment.getActivity();
                    Intent intent = new Intent();
                    intent.setData((Uri) fragment.pictureUri.getValue());
                    activity.setResult(-1, intent);
                    Activity activity1 = fragment.getActivity();
                    activity1.finish();
                }
                return;
            }
        }
    }

    /**
     * Runs inside a Realm transaction, and mode picks which write is performed.
     */
    @Override
    public void execute(Realm realm) {
        switch (mode) {
            case 3:
                ModelGetChat.saveChat((ModelGetChat) target, realm);
                return;
            case 4: {
                ModelChat chat = (ModelChat) target;
                // A chat with no last message is left untouched.
                if (chat.getLast_message() != null) {
                    chat.getLast_message().setSeen(true);
                }
                return;
            }
            case 8: {
                DejavuFragment fragment = (DejavuFragment) target;
                Realm fragmentRealm = fragment.realm;
                // The query uses the fragment's own Realm, which is also the one checked for
                // validity; the realm passed to execute is not used in this branch.
                RealmQuery query = RealmQueries.createQuery(fragmentRealm, fragmentRealm, ModelHyperItemBase.class);
                // Matches items of either ad type and deletes all of them in this transaction.
                ResultUtils.whereIn(query, "type", new String[]{"fb_native_ad_dejavu", "spotted_dejavu_ad"}, 0, 4);
                query.findAll().deleteAllFromRealm();
                return;
            }
            case 10: {
                OtherProfileFragment fragment = (OtherProfileFragment) target;
                ModelHyperDejavu dejavu = fragment.dejavu;
                dejavu.setDirectmessage(true);
                return;
            }
            // Any other mode treats target as RealmResults of visitors and clears the new flag on
            // each of them.
            default: {
                RealmResults visitors = (RealmResults) target;
                java.util.Iterator iterator = visitors.iterator();
                while (iterator.hasNext()) {
                    ((ModelRealmVisitor) iterator.next()).setNew(false);
                }
                return;
            }
        }
    }

    @Override
    public void onSuccess(Object o) {
        switch (mode) {
            case 2: {
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) target;
                TopicSyncer syncer = (TopicSyncer) o;
                // A sync is considered only if the g.b() check passes and at least one operation
                // is queued.
                if (firebaseMessaging.g.b() && syncer.operations.peek() != null) {
                    boolean syncScheduled;
                    synchronized (syncer) {
                        // syncScheduled is read under the syncer's own lock. A sync with zero
                        // delay is then scheduled only if none is pending.
                        syncScheduled = syncer.syncScheduled;
                    }
                    if (!syncScheduled) {
                        syncer.scheduleSync(0L);
                    }
                }
                return;
            }
            default: {
                PhoneLoginActivity activity = (PhoneLoginActivity) target;
                TokenResult result = (TokenResult) o;
                String token = result.token;
                // Only the token string from the result is forwarded, together with the activity,
                // to the continuation that sends it to the backend.
                ViewFinder.launchDefault(ListUtils.scopeOf(activity), IoDispatcher.instance, 0,
                        new SendTokenToBackendContinuation(activity, token, null), 2, null);
                return;
            }
        }
    }

    /**
     * Ignores mode, so target must be the CountDownLatch, and the result is whatever Utils.c
     * returns for it and the task.
     */
    @Override
    public Object then(Task task) {
        return Utils.c(((CountDownLatch) target), task);
    }
}
