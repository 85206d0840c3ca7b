package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Downloads and personal recordings of streams. Each station's personal recordings are held as one
 * channel, kept in a subject so that its value is always at hand.
 */
public class RecordingsManager {

    private static final String TAG = RecordingsManager.class.getSimpleName();
    private static final String PERSONAL_RECORDINGS = "personal_recordings_";

    private static final RecordingsManager instance = new RecordingsManager();

    private final Map<String, BehaviorSubject<Channel>> recordings = new HashMap<>();
    /** The progress of each running download, by stream id; a stop removes the entry. */
    private final Map<String, AtomicInteger> downloads = new ConcurrentHashMap<>();
    /** Download status changes, by stream id. */
    private final Subject<Pair<String, RecordingStatus>, Pair<String, RecordingStatus>> statuses =
            new SerializedSubject<>(PublishSubject.<Pair<String, RecordingStatus>>create());
    private volatile Context context;

    public static RecordingsManager getInstance() {
        return instance;
    }

    /** Downloaded files are kept in the context's files directory. */
    public static void initialize(Context context) {
        instance.context = context.getApplicationContext();
    }

    /**
     * @return the station's personal recordings channel (no streams until one is recorded)
     */
    public synchronized BehaviorSubject<Channel> getRecordingsObservable(String stationId) {
        BehaviorSubject<Channel> subject = recordings.get(stationId);
        if (subject == null) {
            Channel channel = new Channel();
            channel.setId(PERSONAL_RECORDINGS + stationId);
            channel.setStreams(new ArrayList<>());
            recordings.put(stationId, subject = BehaviorSubject.create(channel));
        }
        return subject;
    }

    /** @return true for an episode published in the last day */
    public boolean isNew(Stream stream) {
        return !BooleanUtil.getBooleanValue(stream.getLive()) && stream.getCreationTime() != null
                && System.currentTimeMillis() - stream.getCreationTime().getTime() < DateUtils.DAY_IN_MILLIS;
    }

    public boolean isDownloaded(Stream stream) {
        return file(stream).exists();
    }

    public boolean isDownloading(Stream stream) {
        return downloads.containsKey(stream.getId());
    }

    /**
     * Downloads the stream's file from its url into the app's storage, in the background; the
     * status goes out as DOWNLOADING with the progress, then DOWNLOADED, or NOT_DOWNLOADED on a
     * failure or a stop.
     */
    public void startDownload(Stream stream) {
        AtomicInteger progress = new AtomicInteger();
        if (isDownloaded(stream) || downloads.putIfAbsent(stream.getId(), progress) != null) return;
        publish(stream, new RecordingStatus(RecordingStatus.Status.DOWNLOADING, 0));
        Completable.fromAction(() -> download(stream, progress)).subscribeOn(Schedulers.io()).subscribe();
    }

    private void download(Stream stream, AtomicInteger progress) {
        File file = file(stream);
        File part = new File(file.getPath() + ".part");
        boolean done = false;
        try {
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(stream.getUrl()).openConnection();
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[4096];
                long total = 0;
                for (int read; downloads.get(stream.getId()) == progress && (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    total += read;
                    int percent = length > 0 ? (int) (total * 100 / length) : 0;
                    if (percent != progress.getAndSet(percent)) {
                        publish(stream, new RecordingStatus(RecordingStatus.Status.DOWNLOADING, percent));
                    }
                }
            }
            done = downloads.get(stream.getId()) == progress && part.renameTo(file);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + stream.getUrl(), e);
        }
        downloads.remove(stream.getId(), progress);
        if (!done) part.delete();
        publish(stream, new RecordingStatus(done ? RecordingStatus.Status.DOWNLOADED : RecordingStatus.Status.NOT_DOWNLOADED, done ? 100 : 0));
    }

    public void stopDownload(Stream stream) {
        downloads.remove(stream.getId());
    }

    /** Deletes the downloaded file of the stream. */
    public void deleteFile(Stream stream) {
        if (file(stream).delete()) {
            publish(stream, new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0));
        }
    }

    /** Removes the recording from its station's recordings and deletes its file. */
    public void deletePersonalRecording(Stream stream) {
        Channel channel = stream.getChannel();
        List<Stream> streams = new ArrayList<>(channel.getStreams());
        streams.remove(stream);
        channel.setStreams(streams);
        deleteFile(stream);
        getRecordingsObservable(channel.getId().substring(PERSONAL_RECORDINGS.length())).onNext(channel);
    }

    /** @return a subscription to the stream's download status, now and after each change, on the main thread */
    public Subscription subscribe(Stream stream, Action1<RecordingStatus> onStatus) {
        return statuses.filter(change -> change.first.equals(stream.getId()))
                .map(change -> change.second)
                .startWith(Observable.defer(() -> Observable.just(status(stream))))
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onStatus);
    }

    private RecordingStatus status(Stream stream) {
        AtomicInteger progress = downloads.get(stream.getId());
        return isDownloaded(stream) ? new RecordingStatus(RecordingStatus.Status.DOWNLOADED, 100)
                : progress != null ? new RecordingStatus(RecordingStatus.Status.DOWNLOADING, progress.get())
                : new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);
    }

    private void publish(Stream stream, RecordingStatus status) {
        statuses.onNext(Pair.create(stream.getId(), status));
    }

    /** @return the stream's downloaded file: downloads/&lt;stream id&gt; in the app's files */
    private File file(Stream stream) {
        return new File(context.getFilesDir(), "downloads/" + stream.getId());
    }
}
