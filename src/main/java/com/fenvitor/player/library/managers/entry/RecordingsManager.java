package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * channel, kept in a subject so that its value is always at hand, and in recordings.json in the
 * app's files.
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
    private final Gson gson = new Gson();
    /** The live stream being recorded, null while none is. */
    private final BehaviorSubject<Stream> recorded = BehaviorSubject.create((Stream) null);
    private long recordingStart;
    private Subscription recordingEnd;

    public static RecordingsManager getInstance() {
        return instance;
    }

    /** Downloaded files are kept in the context's files directory; the kept recordings are read from there. */
    public static void initialize(Context context) {
        instance.context = context.getApplicationContext();
        instance.load();
    }

    private synchronized void load() {
        recordings.clear();
        File kept = keptRecordings();
        if (!kept.exists()) return;
        try (Reader in = new FileReader(kept)) {
            Map<String, List<Stream>> stations = gson.fromJson(in, new TypeToken<Map<String, List<Stream>>>() {}.getType());
            stations.forEach((stationId, streams) -> getRecordingsObservable(stationId).getValue().setStreams(streams));
        } catch (IOException e) {
            Log.e(TAG, "recordings not read", e);
        }
    }

    private synchronized void save() {
        Map<String, List<Stream>> stations = new HashMap<>();
        recordings.forEach((stationId, subject) -> stations.put(stationId, subject.getValue().getStreams()));
        try (Writer out = new FileWriter(keptRecordings())) {
            gson.toJson(stations, out);
        } catch (IOException e) {
            Log.e(TAG, "recordings not kept", e);
        }
    }

    private File keptRecordings() {
        return new File(context.getFilesDir(), "recordings.json");
    }

    /**
     * @return the station's personal recordings channel (no streams until one is recorded)
     */
    public synchronized BehaviorSubject<Channel> getRecordingsObservable(String stationId) {
        BehaviorSubject<Channel> subject = recordings.get(stationId);
        if (subject == null) {
            Channel channel = new Channel();
            channel.setId(PERSONAL_RECORDINGS + stationId);
            channel.setPremiumContent(false);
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
        boolean done = copy(stream.getUrl(), part, stream.getId(), progress)
                && downloads.get(stream.getId()) == progress && part.renameTo(file);
        downloads.remove(stream.getId(), progress);
        if (!done) part.delete();
        publish(stream, new RecordingStatus(done ? RecordingStatus.Status.DOWNLOADED : RecordingStatus.Status.NOT_DOWNLOADED, done ? 100 : 0));
    }

    /**
     * Copies the url's body into the file until it ends or the key's progress leaves the downloads;
     * a download's progress goes out as DOWNLOADING.
     *
     * @return false on a failure
     */
    private boolean copy(String url, File file, String key, AtomicInteger progress) {
        try {
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                long total = 0;
                for (int read; downloads.get(key) == progress && (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    total += read;
                    int percent = length > 0 ? (int) (total * 100 / length) : 0;
                    if (percent != progress.getAndSet(percent)) {
                        statuses.onNext(Pair.create(key, new RecordingStatus(RecordingStatus.Status.DOWNLOADING, percent)));
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            return false;
        }
    }

    /**
     * Records the live stream that plays into the app's storage until stopRecording or until the
     * player leaves it, and tracks it for the stream's station.
     */
    public void startRecording(Stream stream) {
        recordingStart = System.currentTimeMillis();
        String id = "recording_" + recordingStart;
        AtomicInteger progress = new AtomicInteger();
        downloads.put(id, progress);
        Completable.fromAction(() -> copy(stream.getUrl(), file(id), id, progress)).subscribeOn(Schedulers.io()).subscribe();
        recorded.onNext(stream);
        recordingEnd = PlayerManager.getInstance().subscribeToEntryEvents(event -> stopRecording());
        AnalyticsManager.getInstance().trackRecordingAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream);
    }

    /**
     * Ends the running recording and adds it to its station's personal recordings: a stream named
     * after the live stream and the start time, which plays the recorded file.
     */
    public void stopRecording() {
        Stream stream = recorded.getValue();
        if (stream == null) return;
        recordingEnd.unsubscribe();
        recorded.onNext(null);
        String id = "recording_" + recordingStart;
        downloads.remove(id);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", stream.getName() + " " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(recordingStart)));
        json.addProperty("url", file(id).getPath());
        json.addProperty("type", stream.getType().name());
        json.addProperty("live", false);
        json.addProperty("showArtWork", false);
        json.addProperty("duration", System.currentTimeMillis() - recordingStart);
        Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
        Channel channel = getRecordingsObservable(station.getId()).getValue();
        List<Stream> streams = new ArrayList<>(channel.getStreams());
        streams.add(gson.fromJson(json, Stream.class));
        channel.setStreams(streams);
        changed(channel);
    }

    /** @return the live stream being recorded, null while none is, now and after each change */
    public Observable<Stream> getRecordedObservable() {
        return recorded;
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
        changed(channel);
    }

    /** Keeps the changed recordings channel and sends it to the subscribers of its station. */
    private void changed(Channel channel) {
        save();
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
        return file(stream.getId());
    }

    private File file(String id) {
        return new File(context.getFilesDir(), "downloads/" + id);
    }
}
