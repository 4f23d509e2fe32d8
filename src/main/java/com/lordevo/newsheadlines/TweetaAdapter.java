/*
 * Binds a shared Vector of Tweeta items into card rows of a RecyclerView, where a null entry gets
 * the loading panel layout instead. Binding a row near the end of a list that ends in the loading
 * row asks the ChannelFragment for the next page, and appendTweetas later swaps that row for the
 * new items. Cards with a link carry the expanded URL as their tag and open it through
 * MainActivity in onClick, and the share button sends a text summary through a chooser. Report
 * mode turns paging off and shows each item's logo from the app's files directory.
 */
package com.lordevo.newsheadlines;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

// Uses ViewHolder style
public class TweetaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View type ids returned by getItemViewType: a Tweeta gets itemViewType and a null entry gets
     * loadingViewType.
     */
    private final int itemViewType=1;
    private final int loadingViewType=0;
    /**
     * Stored as passed, so the caller and the adapter change the same Vector; insertItem and
     * appendTweetas also send the matching notifications.
     */
    Vector<Tweeta> tweetas;
    Context context;
    ChannelFragment fragment;
    Animation leftAnimation, rightAnimation;
    File filesDir;
    /**
     * Every timeAgo label is measured from this construction time, not from the moment of binding,
     * so labels do not advance while the adapter lives.
     */
    long referenceTime;
    Locale locale=null;
    boolean reportMode=false;

    /**
     * The fragment must be attached here. With a null context, the animations, locale and files
     * directory stay null, and timeAgo and the report logos depend on them.
     */
    public TweetaAdapter(Vector<Tweeta> tweetas, ChannelFragment fragment, boolean reportMode) {
        this.tweetas = tweetas;
        context = fragment.getContext();
        this.fragment=fragment;
        this.reportMode=reportMode;
        if(context!=null) {
            leftAnimation = AnimationUtils.loadAnimation(context, R.anim.left);
            rightAnimation = AnimationUtils.loadAnimation(context, R.anim.right);
            locale = context.getResources().getConfiguration().locale;
            filesDir=fragment.getActivity().getFilesDir();
        }
        referenceTime=System.currentTimeMillis();
    }

    public void insertItem(int index, Tweeta tweeta){
        // index must lie between 0 and size, as Vector.add throws otherwise.
        tweetas.add(index,tweeta);
        notifyItemInserted(index);
    }

    public void appendTweetas(Vector<Tweeta> newTweetas){
        // replaces the trailing loading item with the new items
        int index=tweetas.size()-1;
        tweetas.remove(index);
        tweetas.addAll(index,newTweetas);
        notifyItemRemoved(index);
        notifyItemRangeInserted(index,newTweetas.size());
    }

    @Override
    public int getItemCount() {
        return tweetas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows need no binding.
        if(viewHolder instanceof TweetaViewHolder) {
            TweetaViewHolder holder = (TweetaViewHolder) viewHolder;

            Tweeta tweeta = tweetas.get(position);

            holder.titleView.setText(tweeta.getText());
            holder.titleView.setTextColor(App.textColors);
            holder.titleView.setTextSize(App.normalTextSize);
            holder.timeAgoView.setText(timeAgo(referenceTime, tweeta.getCreatedAt()));

            // Items with an empty source get no share button.
            if(tweeta.source.length()==0){
                holder.shareButton.setVisibility(View.GONE);
            } else
                holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // channelTwitterNames and storedChannels are read as parallel lists; an
                        // unknown source gives -1, get throws, and the catch below logs it instead
                        // of sharing.
                        int index=App.channelTwitterNames.indexOf(tweeta.source);
                        String channelName=App.storedChannels.get(index).getName();
                        // The shared text is the channel line, the item's text, its expanded URL
                        // when it has one, and the share_news string, joined with CRLF.
                        String additionalTxt = "#HotNews_App : " + channelName + "\r\n";
                        additionalTxt += tweeta.getText();
                        if (tweeta.hasUrl) {
                            additionalTxt += "\r\n" + tweeta.getExpandedUrl();
                        }
                        additionalTxt += "\r\n" + context.getString(R.string.share_news);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, additionalTxt);
                        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                    }catch(Exception ee){
                        App.logEvent("exception","share Button",ee.toString());
                    }
                }
            });
            // Holders are recycled, so both branches must set the listener and the read-more view,
            // or a card without a link would keep an earlier card's tag and click handler.
            if (tweeta.hasUrl()) {
                holder.cardView.setTag(tweeta.getExpandedUrl());
                holder.cardView.setOnClickListener(this);
                holder.readMoreView.setVisibility(View.VISIBLE);
            } else {
                holder.cardView.setOnClickListener(null);
                holder.readMoreView.setVisibility(View.GONE);
            }

            // Fires when the fourth row from the end is bound while the last row is the loading
            // row, and never in report mode.
            if (position == tweetas.size() - 4 && !reportMode && tweetas.lastElement() == null) {
                //reached end of a channel's list
                int newPageNumber = tweetas.size() / App.maxStoredChannels;
                newPageNumber++;
                fragment.loadPage(newPageNumber);
            }

            // Cards alternate left and right entry animations by position parity.
            if (App.animationEnabled) {
                // Set the animation to run on the view
                if (position % 2 == 0)
                    holder.cardView.setAnimation(leftAnimation);
                else
                    holder.cardView.setAnimation(rightAnimation);
            }

            // Picasso shows loading_image while fetching and loading_image_na if the load fails.
            if (App.imagesEnabled && tweeta.mediaUrl.length()>0) {
                // Fill in the news pic
                holder.imageView.setVisibility(View.VISIBLE);
                if (App.nvmEnabled) {
                    Picasso.with(context).load(tweeta.mediaUrl).
                            placeholder(R.drawable.loading_image).
                            error(R.drawable.loading_image_na).into(holder.imageView);
                } else {
                    Picasso.with(context).load(tweeta.mediaUrl).
                            placeholder(R.drawable.loading_image).
                            error(R.drawable.loading_image_na).into(holder.imageView);
                }
            } else
                holder.imageView.setVisibility(View.GONE);

            if (reportMode) {
                // The logo file is named after the item's source; decodeFile returns null for a
                // missing or unreadable file, which leaves the logo view as it was.
                File icon = new File(filesDir, tweeta.source);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeFile(icon.getCanonicalPath(), null);
                    if (bitmap != null) {
                        holder.logoView.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
                holder.logoView.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row.
        return tweetas.get(position)!=null ? itemViewType : loadingViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == itemViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(App.nvmEnabled?R.layout.tweeta_element_large:R.layout.tweeta_element3, parent, false);
            viewHolder = new TweetaViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_panel, parent, false);
            viewHolder= new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Needs locale and context, both set only when the constructor had a context. The gap is made
     * absolute and turned into minutes, then bucketed: under 60 stays in minutes, under 1440
     * becomes hours, and anything else becomes days. Example: 150 minutes gives hours 2 and the
     * hour2 string; 3000 minutes gives 3000 / 60 / 24 = 2 days and day2.
     */
    private String timeAgo(long currentTime, long oldTime) {
        boolean isArabic=false;
        // getISO3Language gives the ISO 639-2 code; Arabic is "ara", which starts with "ar".
        String lang = locale.getISO3Language().toLowerCase();
        if (lang.startsWith("ar"))
            isArabic = true;

        int diff = (int) ((currentTime - oldTime) / 1000);
        diff = Math.abs(diff) / 60;// minutes
        Resources res=context.getResources();
        StringBuffer sbTime = new StringBuffer(res.getString(R.string.since)+" ");
        int hours = (diff / 60);

        if (diff < 60) {
            // A zero gap replaces the whole text, dropping the since prefix.
            if (diff == 0)
                sbTime = new StringBuffer(res.getString(R.string.now));
            else if (diff == 1)
                sbTime.append(res.getString(R.string.minute1));
            else if (diff == 2)
                sbTime.append(res.getString(R.string.minute2));
            else if(diff<=10)
                sbTime.append(diff+" "+res.getString(R.string.minutes));
            else{
                // Counts above ten use the singular resource when the language is Arabic and the
                // plural one otherwise.
                if(isArabic)
                    sbTime.append(diff+" "+res.getString(R.string.minute));
                else
                    sbTime.append(diff+" "+res.getString(R.string.minutes));
            }
        } else if (diff < 1440) {
            if (hours == 1)
                sbTime.append(res.getString(R.string.hour1));
            else if (hours == 2)
                sbTime.append(res.getString(R.string.hour2));
            else if(hours<=10)
                sbTime.append(hours+" "+res.getString(R.string.hours));
            else{
                if(isArabic)
                    sbTime.append(hours+" "+res.getString(R.string.hour));
                else
                    sbTime.append(hours+" "+res.getString(R.string.hours));
            }

        } else {
            diff=diff/60;// to hours
            diff=diff/24;// to days
            // Gaps from 1440 up to 2879 minutes round down to one day.
            if(diff==1||diff==0)
                sbTime.append(res.getString(R.string.day1));
            else if(diff==2)
                sbTime.append(res.getString(R.string.day2));
            else if(diff<=10)
                sbTime.append(diff+" "+res.getString(R.string.days));
            else{
                if(isArabic)
                    sbTime.append(diff+" "+res.getString(R.string.day));
                else
                    sbTime.append(diff+" "+res.getString(R.string.days));
            }
        }

        return sbTime.toString();
    }

    @Override
    public void onClick(View view) {
        // The tag is set in onBindViewHolder only for cards with a link; an empty string shows
        // no_url and a missing tag shows an error toast. The host activity must be MainActivity
        // for the cast below to succeed.
        String url= (String) view.getTag();
        if (url != null) {
            if (url.length() > 0) {
                ((MainActivity) fragment.getActivity()).openUrl(url);
            } else
                Toast.makeText(fragment.getActivity(), R.string.no_url, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), "Error loading url", Toast.LENGTH_SHORT).show();
        }
    }

    class TweetaViewHolder extends RecyclerView.ViewHolder{
        public TextView readMoreView;
        public TextView titleView;
        public TextView timeAgoView;
        public CardView cardView;
        public ImageView imageView;
        public TextView shareButton;
        public ImageView logoView;

        public TweetaViewHolder(View view) {
            super(view);
            // The panel's background comes from App.borderDrawable once, at creation, so later
            // changes only reach new holders.
            view.findViewById(R.id.tweeta_element_panel).setBackgroundResource(App.borderDrawable);
            titleView = (TextView) view.findViewById(R.id.tweeta_element_textView);
            imageView = (ImageView) view.findViewById(R.id.tweeta_element_img_view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            timeAgoView=(TextView)view.findViewById(R.id.tweeta_element_timeago);
            readMoreView=(TextView)view.findViewById(R.id.tweeta_element_readmore);
            logoView=(ImageView)view.findViewById(R.id.tweeta_element_logo_view);
            shareButton = (TextView) view.findViewById(R.id.shareButton);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout loadingPanel;
        public LoadingViewHolder(View view) {
            super(view);
            loadingPanel=(LinearLayout)view.findViewById(R.id.displayNews_loadingPanel);
        }
    }
}
