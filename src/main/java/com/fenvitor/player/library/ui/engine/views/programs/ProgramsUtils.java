package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filters and sorts the channels and streams that the programs views show.
 * <ul>
 * <li>type: "live" or "ondemand" streams, or a stream type such as "MP3" (any case); null: all.</li>
 * <li>content type: "audio" (every stream that is not a video) or "video"; null or "all": all.</li>
 * <li>low priority ids: streams, or channels whose streams, come after all others.</li>
 * <li>sort: live streams first, then the newest first. Positions are the channels' places in the
 * list: "consider position on sort" orders the live streams by them, "consider position" orders
 * all streams by them before the date. Without sort, streams keep the channels' order.</li>
 * </ul>
 */
public class ProgramsUtils {

    /**
     * @return a new list of the channels named in streams (all when null or empty) less those
     * named in hiddenStreams, in their order
     */
    public static List<Channel> filterChannels(List<Channel> channels, List<String> streams, List<String> hiddenStreams) {
        List<Channel> result = new ArrayList<>();
        for (Channel channel : channels) {
            if ((streams == null || streams.isEmpty() || streams.contains(channel.getId()))
                    && (hiddenStreams == null || !hiddenStreams.contains(channel.getId()))) {
                result.add(channel);
            }
        }
        return result;
    }

    public static Builder builder(List<Channel> channels) {
        return new Builder(channels);
    }

    /** @return the streams of the type and content type, sorted */
    @SuppressWarnings("unchecked")
    public static List<Stream> filterAndSortStreams(List<Channel> channels, String type, String contentType, List<String> lowPriorityIds, boolean considerPositionOnSort) {
        return (List) builder(channels).withType(type).withContentType(contentType).withLowPriorityIds(lowPriorityIds)
                .withConsiderPositionOnSort(considerPositionOnSort).build();
    }

    /**
     * Narrows the given list to the channels that have streams of the type and content type,
     * low-priority ones last.
     *
     * @return the given list
     */
    @SuppressWarnings("unchecked")
    public static List<Channel> filterStreamChannels(List<Channel> channels, String type, String contentType, List<String> lowPriorityIds) {
        List<Channel> result = (List) builder(channels).withShowChannel(true).withType(type).withContentType(contentType)
                .withLowPriorityIds(lowPriorityIds).withSort(false).build();
        channels.clear();
        channels.addAll(result);
        return channels;
    }

    /** @return a new list of the channels that have audio streams */
    public static List<Channel> filterAudioChannels(List<Channel> channels) {
        return filterStreamChannels(new ArrayList<>(channels), null, ProgramsEnums.ContentType.AUDIO.getValue(), null);
    }

    /** @return a new list of the channels that have video streams */
    public static List<Channel> filterVideoChannels(List<Channel> channels) {
        return filterStreamChannels(new ArrayList<>(channels), null, ProgramsEnums.ContentType.VIDEO.getValue(), null);
    }

    /** @return the channels that have a downloaded stream */
    public static List<Channel> filterDownloaded(List<Channel> channels) {
        List<Channel> result = new ArrayList<>();
        for (Channel channel : channels) {
            for (Stream stream : channel.getStreams()) {
                if (RecordingsManager.getInstance().isDownloaded(stream)) {
                    result.add(channel);
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isVideoStream(Stream stream) {
        return Util.isVideo(stream);
    }

    /** Builds the rows of a programs view from channels; the defaults are the layouts' defaults. */
    public static class Builder {
        private final List<Channel> channels;
        private boolean showChannel;
        private String type;
        private String contentType;
        private List<String> lowPriorityIds;
        private boolean sort = true;
        private boolean considerPosition;
        private boolean considerPositionOnSort = true;

        private Builder(List<Channel> channels) {
            this.channels = channels;
        }

        /** Rows are channels (ordered by their first stream) instead of streams. */
        public Builder withShowChannel(boolean showChannel) {
            this.showChannel = showChannel;
            return this;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder withLowPriorityIds(List<String> lowPriorityIds) {
            this.lowPriorityIds = lowPriorityIds;
            return this;
        }

        public Builder withSort(boolean sort) {
            this.sort = sort;
            return this;
        }

        public Builder withConsiderPosition(boolean considerPosition) {
            this.considerPosition = considerPosition;
            return this;
        }

        public Builder withConsiderPositionOnSort(boolean considerPositionOnSort) {
            this.considerPositionOnSort = considerPositionOnSort;
            return this;
        }

        /** @return Channels when showChannel is set, otherwise Streams */
        public List<Object> build() {
            List<Stream> streams = new ArrayList<>();
            for (Channel channel : channels) {
                for (Stream stream : channel.getStreams()) {
                    if (matches(stream)) {
                        streams.add(stream);
                    }
                }
            }
            // a stable sort: streams of equal rank keep their order
            Collections.sort(streams, this::compare);
            List<Object> rows = new ArrayList<>();
            for (Stream stream : streams) {
                Object row = showChannel ? stream.getChannel() : stream;
                if (!rows.contains(row)) {
                    rows.add(row);
                }
            }
            return rows;
        }

        private boolean matches(Stream stream) {
            boolean live = BooleanUtil.getBooleanValue(stream.getLive());
            boolean video = Util.isVideo(stream);
            boolean typeMatches = type == null || ("live".equalsIgnoreCase(type) ? live
                    : "ondemand".equalsIgnoreCase(type) ? !live : type.equalsIgnoreCase(String.valueOf(stream.getType())));
            boolean contentMatches = ProgramsEnums.ContentType.VIDEO.getValue().equalsIgnoreCase(contentType) ? video
                    : !ProgramsEnums.ContentType.AUDIO.getValue().equalsIgnoreCase(contentType) || !video;
            return typeMatches && contentMatches;
        }

        private int compare(Stream first, Stream second) {
            int result = Boolean.compare(isLowPriority(first), isLowPriority(second));
            if (result != 0 || !sort) {
                return result;
            }
            boolean live = BooleanUtil.getBooleanValue(first.getLive());
            result = Boolean.compare(!live, !BooleanUtil.getBooleanValue(second.getLive()));
            if (result == 0 && (considerPosition || considerPositionOnSort && live)) {
                result = Integer.compare(channels.indexOf(first.getChannel()), channels.indexOf(second.getChannel()));
            }
            return result != 0 ? result : Long.compare(time(second), time(first));
        }

        private boolean isLowPriority(Stream stream) {
            return lowPriorityIds != null && (lowPriorityIds.contains(stream.getId())
                    || lowPriorityIds.contains(stream.getChannel().getId()));
        }

        private static long time(Stream stream) {
            return stream.getCreationTime() == null ? 0 : stream.getCreationTime().getTime();
        }
    }
}
