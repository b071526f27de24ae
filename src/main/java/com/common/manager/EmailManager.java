/*
 * Turns a settings bean's sender address and password into an EmailKit SMTP configuration,
 * authenticates it, and sends a draft carrying attachment files to the receiving address. The SMTP
 * host, port and SSL/STARTTLS flags are looked up from the part of the sender address after the
 * last "@". They are kept on the lazily created singleton together with the shared config and
 * draft. sendEmail runs verifyEmail first, which builds and stores the config, and only after a
 * successful auth fills the draft and sends it with that config.
 */
package com.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lib.common.BaseApplication;
import com.lib.common.util.InfoVerify;
import com.lib.common.util.NetUtil;
import com.main.R;
import com.taltarex.backentity.SystemSettingBean;
import com.pelvidor.emailkit.Draft;
import com.pelvidor.emailkit.EmailKit;

import java.io.File;
import java.util.List;

/**
 * @desc 邮箱管理
 */
public class EmailManager
{
	private static EmailManager emailManager;

	/**
	 * Replaced on each successful verifyEmailData; sending uses whatever config is stored at that
	 * moment.
	 */
	public EmailKit.Config config = new EmailKit.Config();
	/**
	 * One draft is reused by every send, and each send overwrites its attachments, recipient,
	 * nickname, subject and text.
	 */
	public Draft draft = new Draft();

	private String smtpHost = "";
	private String smtpPort = "";
	/**
	 * Set by getSmtpHostAndPort as a side effect and read when the config is built.
	 */
	private boolean smtpSSLOpen = true;
	private boolean smtpStarttlsOpen = false;

	EmailManager(Context context)
	{
		EmailKit.initialize(context);
	}

	public EmailKit.Config getConfig()
	{
		return config;
	}

	public void setConfig(EmailKit.Config config)
	{
		this.config = config;
	}

	public static EmailManager getInstance()
	{
		if (emailManager == null)
		{
			emailManager = new EmailManager(BaseApplication.getInstance().getApplicationContext());
		}
		return emailManager;
	}

	/**
	 * 检查邮箱设置
	 *
	 * @return 0 表示设置可用，否则为提示文字的资源ID
	 */
	public int checkAboutEmailConfig(SystemSettingBean modifyItem)
	{
		// The network check runs first, so with no network the bad-network tip is returned even
		// when the fields are also invalid.
		if (!NetUtil.checkNetToast())
		{
			return R.string.app_tip_network_bad;
		}
		if (TextUtils.isEmpty(modifyItem.getSendEmail()) || TextUtils.isEmpty(modifyItem.getSendEmailPassword()) || TextUtils.isEmpty(modifyItem.getReceiveEmail()) || !InfoVerify.isValidEmail(modifyItem.getSendEmail()) || !InfoVerify.isValidEmail(modifyItem.getReceiveEmail()))
		{
			return R.string.setting_text_check_email_tip;
		} else
		{
			String sendEmailAddress = modifyItem.getSendEmail();
			String[] smtpHostAndPort = getSmtpHostAndPort(sendEmailAddress);
			// getSmtpHostAndPort returns empty strings for providers it does not support, and the check
			// below maps that to the not-supported tip.
			getInstance().smtpHost = smtpHostAndPort[0];
			getInstance().smtpPort = smtpHostAndPort[1];
			if (TextUtils.isEmpty(getInstance().smtpHost) || TextUtils.isEmpty(getInstance().smtpPort))
			{
				return R.string.setting_text_not_support_email_tip;
			}
		}
		return 0;
	}

	/**
	 * 验证邮箱
	 *
	 * @param modifyItem     邮箱账户、密码
	 * @param calllbackCheck 检查邮箱回调
	 */
	public void verifyEmail(SystemSettingBean modifyItem, EmailKit.GetAuthCallback calllbackCheck)
	{
		if (verifyEmailData(modifyItem, calllbackCheck))
		{
			EmailKit.auth(getInstance().getConfig(), calllbackCheck);
		}
	}

	private boolean verifyEmailData(SystemSettingBean modifyItem, EmailKit.GetAuthCallback calllbackCheck)
	{
		String sendEmailAddress = modifyItem.getSendEmail();
		String sendEmailPassword = modifyItem.getSendEmailPassword();
		// Host and port are resolved before the emptiness checks, so the stored fields change even
		// when validation then fails.
		String[] smtpHostAndPort = getSmtpHostAndPort(sendEmailAddress);
		getInstance().smtpHost = smtpHostAndPort[0];
		getInstance().smtpPort = smtpHostAndPort[1];
		// Failures are reported through the callback and return false, so verifyEmail skips the
		// auth call. The checks run in this order: address, then password, then provider support.
		if (TextUtils.isEmpty(sendEmailAddress))
		{
			calllbackCheck.onFailure(BaseApplication.getInstance().getString(R.string.setting_text_coumun_setting_send_email_null_tip));
			return false;
		}
		if (TextUtils.isEmpty(sendEmailPassword))
		{
			calllbackCheck.onFailure(BaseApplication.getInstance().getString(R.string.setting_text_coumun_setting_send_email_password_tip));
			return false;
		}
		if (TextUtils.isEmpty(getInstance().smtpHost) || TextUtils.isEmpty(getInstance().smtpPort))
		{
			calllbackCheck.onFailure(BaseApplication.getInstance().getString(R.string.setting_text_not_support_email_tip));
			return false;
		}
		// The port is always one of the numeric strings from getSmtpHostAndPort here, because empty
		// values returned above, so parseInt does not throw.
		EmailKit.Config config = new EmailKit.Config()
				.setSMTP(getInstance().smtpHost, Integer.parseInt(getInstance().smtpPort), smtpSSLOpen, smtpStarttlsOpen)
				.setAccount(sendEmailAddress)
				.setPassword(sendEmailPassword);
		getInstance().setConfig(config);
		return true;
	}

	/**
	 * 发送邮件
	 *
	 * @param modifyItem      邮箱账户、密码
	 * @param files           附件
	 * @param getSendCallback 发送后回调
	 */
	public void sendEmail(final SystemSettingBean modifyItem, final List<File> files, final EmailKit.GetSendCallback getSendCallback)
	{
		verifyEmail(modifyItem, new EmailKit.GetAuthCallback()
		{
			@Override
			public void onSuccess()
			{
				// The receiving address is only checked for emptiness here, not for format.
				if (TextUtils.isEmpty(modifyItem.getReceiveEmail()))
				{
					getSendCallback.onFailure(BaseApplication.getInstance().getString(R.string.setting_text_check_email_tip));
				} else
				{
					getInstance().draft.setAttachments(files);
					getInstance().draft.setTo(modifyItem.getReceiveEmail());
					getInstance().draft.setNickname(modifyItem.getSendEmail()); //设置发送人昵称
					getInstance().draft.setSubject(BaseApplication.getInstance().getString(R.string.setting_text_check_email_subject));                   //设置发送主题
					// The body is empty, the subject comes from a string resource, and the sender
					// address serves as the nickname.
					getInstance().draft.setText("");
					EmailKit.useSMTPService(getInstance().getConfig())
							.send(getInstance().draft, getSendCallback);

				}
			}

			@Override
			public void onFailure(String errorMsg)
			{
				getSendCallback.onFailure(errorMsg);
			}
		});
	}

	/**
	 * 获取SMTP主机名和端口号
	 *
	 * @param sendEmailAddress 发件邮箱地址
	 * @return [主机名, 端口号]，不支持的邮箱返回空字符串
	 */
	public String[] getSmtpHostAndPort(String sendEmailAddress)
	{
		String smtpHost = "";
		String smtpPort = "";
		if (TextUtils.isEmpty(sendEmailAddress))
		{
			return new String[]{smtpHost, smtpPort};
		}
		// With no "@" the whole string becomes the provider. Matching is exact and case-sensitive,
		// so an unlisted or upper-case domain falls to default and returns two empty strings.
		String[] split = sendEmailAddress.split("@");
		String provider = split[split.length - 1];
		// Resetting the flags first keeps a STARTTLS result from a previous lookup from carrying
		// over to an SSL provider.
		smtpSSLOpen = true;
		smtpStarttlsOpen = false;
		switch (provider)
		{
			// Listed providers use port 465 with SSL; only the grouped case below switches to 587
			// with STARTTLS.
			case "gmail.com":
				smtpHost = "smtp.gmail.com";
				smtpPort = "465";
				break;
			case "outlook.com":
			case "live.com":
			case "hotmail.com":
				smtpHost = "smtp.office365.com";
				smtpPort = "587";
				smtpSSLOpen = false;
				smtpStarttlsOpen = true;
				break;
			case "protonmail.com":
				smtpHost = "smtp.protonmail.com";
				smtpPort = "465";
				break;
			case "gmx.com":
				smtpHost = "smtp.gmx.com";
				smtpPort = "465";
				break;
			case "mail.com":
				smtpHost = "smtp.mail.com";
				smtpPort = "465";
				break;
			case "yandex.com":
			case "yandex.ru":
				smtpHost = "smtp.yandex.com";
				smtpPort = "465";
				break;
			case "qq.com":
				smtpHost = "smtp.qq.com";
				smtpPort = "465";
				break;
			case "aol.com":
				smtpHost = "smtp.aol.com";
				smtpPort = "465";
				break;
			case "163.com":
				smtpHost = "smtp.163.com";
				smtpPort = "465";
				break;
			case "126.com":
				smtpHost = "smtp.126.com";
				smtpPort = "465";
				break;
			case "fastmail.com":
				smtpHost = "smtp.fastmail.com";
				smtpPort = "465";
				break;
			default:
				smtpHost = "";
				smtpPort = "";
				break;
		}
		return new String[]{smtpHost, smtpPort};
	}

}
