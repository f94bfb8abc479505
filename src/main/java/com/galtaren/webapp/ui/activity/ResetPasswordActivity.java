/*
 * Drives a password-reset form: the user types an email address, or gets one prefilled from the
 * device's accounts, and a click checks it locally before a presenter is asked to send the reset
 * request. The presenter answers through onResetPasswordSuccess or onResetPasswordFailed. Both
 * hide the progress display; success then shows a notification dialog that closes the screen when
 * dismissed, and failure shows an error dialog. mResetPasswordPresenter is set only in
 * createPresenters, and attach, detach and a reset click all dereference it, so createPresenters
 * has to run before any of them.
 */
package com.galtaren.webapp.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.R;
import com.galtaren.webapp.presenter.IResetPasswordPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.bundles.ResetPasswordActivityBundle;
import com.galtaren.webapp.ui.IResetPasswordView;
import com.galtaren.webapp.ui.dialog.DialogHelper;

import de.keyboardsurfer.android.widget.crouton.Style;

public class ResetPasswordActivity extends FormActivity<ResetPasswordActivityBundle> implements FormHandling,IResetPasswordView
{
	// UI references
    @InjectView(R.id.input_email_reset) AutoCompleteTextView resetPasswordEmail;
    @InjectView(R.id.button_password_reset) Button passwordReset;
    @InjectView(R.id.progress_layout) LinearLayout progressLayout;

    /**
     * Various presenters
     */
    private IResetPasswordPresenter mResetPasswordPresenter;	  


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initUIValues because that call reads resetPasswordEmail to
		// attach suggestions and possibly prefill it.
		super.onCreate(savedInstanceState);
		//Set the layout
		super.setContentView(R.layout.activity_password_reset);
		
		//Populate the UI
		initUIValues();
	       
	}
	      
	
    //#######################################################################################################
	// INTERFACE METHODS (FormActivity)
    //#######################################################################################################
    
    @Override
    void initUIData() 
    {
    }
	
	@Override
	void initUIValues() 
	{
	    // Set up the email text view
	    populateAutoComplete();
	    
	    constructLoadingPrompt(getString(R.string.password_resetting_dialog_text));
	}    
    
	@Override
	void onHandleIntentParcelable(ResetPasswordActivityBundle data)
	{    	
	}
	
    
    //#######################################################################################################
	// BUTTON CLICK LISTENER 
	//#######################################################################################################
    
    
	/**
     * 
     * Callback method for reset button click
     */
    @OnClick(R.id.button_password_reset)
	public void onClickReset()
    {
        // The text is not trimmed, so stray spaces count as part of the address.
        String email = resetPasswordEmail.getText().toString();
        
        if (TextUtils.isEmpty(email) || !isValidEmail(email))
            displayCrouton(R.string.email_address_input_empty_error, Style.ALERT);        
        else   
            handleFormCompletion();
    }
    
    /**
     * 
     * Email address is considered valid only if it matches
     * the platform email address pattern
     */
    private boolean isValidEmail(CharSequence target)
    { 
         // matches() requires the whole string to fit the pattern, not just some substring of it.
         return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches(); 
    }
    
    
    private void createSuccessDialog()
    {
    	MaterialDialog dialog = DialogHelper.makeNotificationDialog(ResetPasswordActivity.this, R.string.change_password_alert_title, R.string.email_sent_alert_warning_if_dont_receive); 	
    	// Any way of dismissing the success dialog finishes the activity, so the user leaves the
    	// screen once they have seen the message.
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				finish();
			}
		});
    	dialog.show();
    }
    
    private void createErrorDialog()
    {
    	// The error dialog does not finish the activity, so the typed address stays in the field
    	// and the user can retry.
    	MaterialDialog dialog = DialogHelper.makeConfirmationDialog(ResetPasswordActivity.this, getString(R.string.reset_password_email_input_unrecognised_error_prompt_body),null);
    	dialog.show();
    }
    
    //#######################################################################################################
    //
    // INTERNAL UTILITY FUNCTIONS
    //
    //#######################################################################################################
    
    
    /**
     * Simple method to populate the autocomplete field with available /
     * likely email addresses.
     */
    private void populateAutoComplete() 
    {
        // The adapter holds one entry per account name, used as the field's suggestions.
        ArrayAdapter<String> emailAdaptor = getEmailAddressAdapter(ResetPasswordActivity.this);
        resetPasswordEmail.setAdapter(emailAdaptor);
        
        // Set the only email as a preset text (nice tidy-up step)
        if (emailAdaptor.getCount() == 1)
            resetPasswordEmail.setText(emailAdaptor.getItem(0));
    }
    
    private ArrayAdapter<String> getEmailAddressAdapter(Context context) 
    {
    	// Only accounts of type com.google are read. Each account's name becomes one suggestion,
    	// in the order AccountManager returns them, and the array matches their count exactly.
    	Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        String[] accountArray = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++)
            accountArray[i] = accounts[i].name;
        
        ArrayAdapter<String> adapter = 
                new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, accountArray);
        
        return adapter;
    }
    
    //#######################################################################################################
	// INTERFACE METHODS (Presenters) (IResetPasswordView interface)
    //#######################################################################################################
    
    @Override
	public void createPresenters() 
	{
		mResetPasswordPresenter = PresenterRegistry.getResetPasswordPresenter();
	}
    
	@Override
	public void attachToPresenters() 
	{
	      // Registers this activity so the presenter can later report the reset result through the
	      // IResetPasswordView callbacks.
	      mResetPasswordPresenter.attachView(this);
	}
	
	@Override
	public void detachFromPresenters() 
	{
	      mResetPasswordPresenter.detachView();
	}

	@Override
	public void onResetPasswordSuccess()
	{
		// The presenter's result is routed into the FormHandling methods, so the success and
		// failure paths both go through the same progress and dialog handling.
		handleFormSuccess();
	}
	
	@Override
	public void onResetPasswordFailed() 
	{
		handleFormFailure(); 
	}


	//#######################################################################################################
	// INTERFACE METHODS (FormHandling interface)
    //#######################################################################################################


	@Override
	public boolean checkFormIsValid() 
	{
		// The reset click does its own empty and pattern check and does not call this method.
		return checkFormFieldIsValid(resetPasswordEmail);
	}

	@Override
	public boolean checkFormFieldIsValid(EditText field) 
	{
		//TODO: need to add logic here
		return true;
	}

	
	@Override
	public void handleFormCompletion() 
	{

		// Progress is shown before the request is made, and it stays visible until
		// handleFormSuccess or handleFormFailure hides it.
		showProcessing(true);

		String email = resetPasswordEmail.getText().toString();

		// The outcome comes back later through onResetPasswordSuccess or onResetPasswordFailed,
		// not as a return value.
		mResetPasswordPresenter.resetPassword(email);  //create the password reset request

	}


	@Override
  	public void handleFormSuccess() 
  	{
		showProcessing(false);
		
        //Create success dialog
        createSuccessDialog();  	
		
  	}


	@Override
	public void handleFormFailure() 
	{
		// Progress is hidden before the error dialog appears, so the two are not shown together.
		showProcessing(false);
		
		createErrorDialog();
	}


	@Override
	public void resetFormErrors() 
	{
		// Clearing croutons removes alerts such as the invalid-email message shown by
		// onClickReset.
		clearCroutons();
	}



}
