/*
 * Adapter for message-board posts (SignInBean) that fills each row with the author, text, optional
 * image, time and reply/praise counts, and lets the user praise a post. binderView hands each row
 * to the static MessageBoard.binderData. binderData builds a new holder from the view on every
 * bind, sets the texts and icons, and attaches click listeners. A praise click sends
 * ApiClient.praise and, on success, updates both the bean and the row. The static appTokenBean is
 * shared by all rows: each bind reloads it, and a praise click reads its uid and sid when the
 * click happens.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.SignInBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;

import java.util.List;

public class MoodListAdpter extends MBaseAdapter<SignInBean>
{
	/**
	 * Built from the adapter's context and passed to every bind; used only for image loading.
	 */
	private AQuery	query;
	/**
	 * Static and reassigned from TaokeTokenBean.getInstance on every bind, so a praise click uses
	 * whatever token the latest bind loaded.
	 */
	static TaokeTokenBean appTokenBean;

	public MoodListAdpter(Context context, List<SignInBean> listData, int resourceId)
	{
		super(context, listData, resourceId);
		query = new AQuery(context);
	}

	@Override
	protected void binderView(View view, int position)
	{
		// The holder is not cached in the view's tag, so each bind repeats the findViewById
		// lookups in getInstance.
		SignInBean item = getItem(position);
		MessageBoard.binderData(getContext(), view, item, query);
	}

	public static class MessageBoard
	{
		TextView deg_text, name_text, time_text, message_text, praise, rcount;
		public ImageView headimg, messageimg;
		ProgressBar progressBar;
		LinearLayout lin1, lin2;
		static boolean isPraise = false;
		static int time = 1;

		/**
		 * Returns a new holder on every call and never stores it on the view. A child whose id is
		 * missing from the layout stays null; time_text is null-checked later, but the other
		 * fields are used directly.
		 */
		public static MessageBoard getInstance(View view)
		{
			MessageBoard item = new MessageBoard();
			item.headimg = (ImageView) view.findViewById(R.id.head_img);
			item.name_text = (TextView) view.findViewById(R.id.name_text);
			item.deg_text = (TextView) view.findViewById(R.id.dep_text);
			item.time_text = (TextView) view.findViewById(R.id.time_text);
			item.message_text = (TextView) view.findViewById(R.id.message_text);
			item.messageimg = (ImageView) view.findViewById(R.id.message_img);
			item.rcount = (TextView) view.findViewById(R.id.rcount);
			item.praise = (TextView) view.findViewById(R.id.praise);
			item.lin1 = (LinearLayout) view.findViewById(R.id.lin1);
			item.lin2 = (LinearLayout) view.findViewById(R.id.line2);
			item.progressBar = (ProgressBar) view.findViewById(R.id.head_progressBar);
			return item;
		}

		/**
		 * Binds one row and replaces the head and message image listeners on the possibly recycled
		 * view. The praise listener is attached only when pr is empty or "0", and cleared otherwise.
		 */
		public static MessageBoard binderData(final Context context, View view, final SignInBean bean, AQuery query)
		{
			appTokenBean = TaokeTokenBean.getInstance(context);
			final MessageBoard item = getInstance(view);
			final UserInfoBean userInfoBean = bean.getUserInfo();
			// A failed head-image load is ignored so the rest of the row still binds.
			try
			{
				UiUtils.loadImageRound(query, userInfoBean.getHead(), item.headimg);
			}
			catch (Exception e)
			{
			}
			item.deg_text.setText(userInfoBean.getDepartment());
			item.name_text.setText(userInfoBean.getName());
			Drawable drawable = null;
			// Only the exact value "男" gets the man icon; any other sex, including null, gets the
			// woman icon. setBounds is required because setCompoundDrawables draws with the
			// drawable's own bounds.
			if ("男".equals(userInfoBean.getSex()))
			{
				drawable = context.getResources().getDrawable(R.drawable.inc_man);
			}
			else
			{
				drawable = context.getResources().getDrawable(R.drawable.inc_woman);
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			item.name_text.setCompoundDrawables(null, null, drawable, null);
			item.message_text.setText(bean.getIntro());
			// The image area is hidden only when url is empty. When imagefile is set, that local
			// file is decoded and used as the background, and url is not loaded.
			if (TextUtils.isEmpty(bean.getUrl()))
			{
				item.messageimg.setVisibility(View.GONE);
			}
			else
			{
				item.messageimg.setVisibility(View.VISIBLE);
				if (bean.getImagefile() != null)
				{
					BitmapDrawable bmpDraw = new BitmapDrawable(BitmapFactory.decodeFile(bean.getImagefile()));
					item.messageimg.setBackgroundDrawable(bmpDraw);
				}
				else
				{
					try
					{
						UiUtils.loadImageRound(query, bean.getUrl(), item.messageimg);
					}
					catch (Exception e)
					{
					}
				}
			}

			item.headimg.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					UITrance.tranceOtherInfo(context, userInfoBean, null);
				}
			});
			// Tapping the image always opens the browser with url, even when a local file is what
			// the row shows.
			item.messageimg.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					scalfImg(context, bean.getUrl());
				}
			});

			if (item.time_text != null)
			{
				// createtime is treated as seconds; appending "000" turns it into milliseconds
				// before parsing, e.g. "1400000000" becomes 1400000000000.
				item.time_text.setText(StringUtils.friendly_time(StringUtils.fromatDate(StringUtils.toLong(bean.getCreatetime() + "000"), 1)));
			}

			// An empty or null reply count shows "0"; the praise count below follows the same
			// rule.
			if (TextUtils.isEmpty(bean.getRcount()))
			{
				item.rcount.setText("0");
			}
			else
			{
				item.rcount.setText(bean.getRcount());
			}

			if (TextUtils.isEmpty(bean.getPraise()))
			{
				item.praise.setText("0");
			}
			else
			{
				item.praise.setText(bean.getPraise());
			}
			Log.v("pr", bean.getPr() + "");
			// A recycled row must not keep the praise listener (and disabled state) of the post it
			// showed before.
			item.praise.setOnClickListener(null);
			item.praise.setEnabled(true);
			// Any pr value other than "1", "0" or empty gets neither an icon update nor a
			// listener, so the row keeps the icon it already had.
			if ("1".equals(bean.getPr()))
			{

				drawable = context.getResources().getDrawable(R.drawable.inc_good_p);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				item.praise.setCompoundDrawables(drawable, null, null, null);
			}
			else if (TextUtils.isEmpty(bean.getPr()) || "0".equals(bean.getPr()))
			{

				drawable = context.getResources().getDrawable(R.drawable.inc_good);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				item.praise.setCompoundDrawables(drawable, null, null, null);

				item.praise.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(final View v)
					{
						// When offline, the user sees a toast and no request is sent.
						if (!NetworkUtils.isConnected(context))
						{
							Toast.makeText(context, "检查网络连接状态", 100).show();
							return;
						}
						// The spinner shows in onStart. The reply is JSON whose "error" field
						// selects the outcome; any code not handled below produces no toast.
						ApiClient.praise(appTokenBean.getUid(), appTokenBean.getSid(), bean.getPid(), new ApiClient.ClientAjaxCallback()
						{
							@Override
							public void onStart()
							{
								super.onStart();
								item.progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(String t)
							{
								super.onSuccess(t);
								try
								{
									JSONObject jsonObject = JSONObject.parseObject(t);
									String error = jsonObject.getString("error");
									// The spinner is hidden once the JSON parses, and in the catch
									// block and onFailure.
									item.progressBar.setVisibility(View.GONE);
									if ("0".equals(error))
									{
										String dataString = jsonObject.getString("data");
										if ("1".equals(dataString))
										{
											// The new count comes from the bean rather than the
											// TextView, e.g. praise "4" becomes 5. Writing it back
											// to the bean, together with pr "1", means a rebind
											// shows the praised state and attaches no listener.
											int praiseCount = StringUtils.toInt(bean.getPraise());
											praiseCount++;
											bean.setPraise(praiseCount + "");
											item.praise.setText(praiseCount + "");
											Drawable drawable = context.getResources().getDrawable(R.drawable.inc_good_p);
											drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
											item.praise.setCompoundDrawables(drawable, null, null, null);
											bean.setPr("1");
											Toast.makeText(context, "赞成功", 100).show();
											// Disables only the clicked view, so this row cannot
											// send a second praise.
											v.setEnabled(false);
										}
										else if ("0".equals(dataString))
										{
											Toast.makeText(context, "赞失败", 100).show();
										}
									}
									else if ("1145".equals(error))
									{
										Toast.makeText(context, "已赞过了！", 100).show();
									}
									else if ("1108".equals(error))
									{
										Toast.makeText(context, "sid为空！", 100).show();
									}
									else if ("1116".equals(error))
									{
										Toast.makeText(context, "uid为空！", 100).show();
									}
									else if ("1118".equals(error))
									{
										Toast.makeText(context, "sid和uid不匹配！", 100).show();
									}
									else if ("1226".equals(error))
									{
										Toast.makeText(context, "哇哦，此帖暂不能留言！", 100).show();
									}
								}
								catch (Exception e)
								{
									item.progressBar.setVisibility(View.GONE);
									Toast.makeText(context, "解析失败!", 100).show();
								}
							}

							// A network failure only hides the spinner; the user sees no message.
							@Override
							public void onFailure(Throwable t, String strMsg)
							{
								super.onFailure(t, strMsg);
								item.progressBar.setVisibility(View.GONE);
							}

						});
					}
				});
			}
			return null;
		}

		/**
		 * Opens the photo browser activity on the given url.
		 */
		public static void scalfImg(final Context context, String url)
		{
			UITrance.trancePhotoBrowerActivity(context, url);
		}
	}

}
