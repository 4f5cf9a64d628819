/*
 * Lets the user pick a time of day, the front or back camera and the flash, and sets an exact
 * wake-up alarm that fires ReceiverScheduledRecorder. Schedules are kept in SharedPreferences
 * "myfile" as a count under "numfile" and as strings under "data0" to "data(n-1)". They are
 * mirrored in the static date list, which backs the ListView. setAdapter reloads the list from
 * storage, setAlarm appends an entry, and deleteAlarm and deleteAlarmByReceiver remove one and
 * rewrite every key. Each alarm's request code is the hash of its date string, so the same string
 * later rebuilds a matching PendingIntent for cancelling.
 */
package com.welvirio.videorecorder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduledVideoRecorder extends AppCompatActivity {
    AlarmManager alarmManager;
    ListView listView;
    /**
     * Static so deleteAlarmByReceiver can reach them from the receiver. onCreate sets them; in a
     * process where this screen was never created deleteAlarmByReceiver sets date and
     * sharedPreferences, and arrayAdapter stays null.
     */
    static ArrayList<String> date;
    TimePicker timePicker;
    /**
     * Collects each PendingIntent made by setAlarm during this screen's lifetime.
     */
    ArrayList<PendingIntent> registrazioni;
    static SharedPreferences sharedPreferences;
    static MylistAdapter arrayAdapter;

    /**
     * Values 0 or 1 set by the switches and copied into each new alarm's intent; the defaults mean
     * back camera and flash off.
     */
    int flash=0;
    int camera=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_video_recorder);
        //DICHIARAZIONE TIME PICKER
        timePicker=findViewById(R.id.picker);
        SwitchCompat flashSwitch=findViewById(R.id.flashSwitch);
        SwitchCompat cameraSwitch=findViewById(R.id.cameraSwitch);
        registrazioni=new ArrayList<>();
        //ARRAYLIST DATE FOR ALARM LISTVIEW
        date=new ArrayList<String>();
        //DECHIARAZIONE ALARMANAGER
        alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
        //LISTVIEW FOR ALARM
        listView=findViewById(R.id.listAlarm);
        sharedPreferences=getSharedPreferences("myfile",Context.MODE_PRIVATE);

        // The adapter wraps the same date list object, so changes to date show up after
        // notifyDataSetChanged.
        arrayAdapter=new MylistAdapter(this,R.layout.list_item,R.id.listTextView,date);
        listView.setAdapter(arrayAdapter);


        // load the saved schedules into the list
        setAdapter();

        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flash=1;
                    Toast.makeText(getApplicationContext(), "FLASH ON", Toast.LENGTH_SHORT).show();
                }
                else {
                    flash=0;
                    Toast.makeText(getApplicationContext(), "FLASH OFF", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    camera=1;
                    Toast.makeText(getApplicationContext(), "FRONT CAMERA", Toast.LENGTH_SHORT).show();
                }
                else {
                    camera=0;
                    Toast.makeText(getApplicationContext(), "BACK CAMERA", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void confirmSchedule(View view)
    {
        // Example: at 14:30, a pick of 15:00 gives today at 15:00, while a pick of 14:00 is not
        // later than now and becomes tomorrow at 14:00.
        Calendar calendar = Calendar.getInstance();
        // Today's date with the picked hour and minute and seconds set to 0. A time not later
        // than now is set on the next day.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                timePicker.getHour(), timePicker.getMinute(), 0);
        if (calendar.getTimeInMillis()<=System.currentTimeMillis()) calendar.add(Calendar.DATE,1);

        // Without overlay permission, the system settings screen opens and no alarm is set, so the
        // user must confirm again after granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(intent);
            } else
                setAlarm(calendar.getTimeInMillis());
        }
    }

    public static void deleteAlarmByReceiver(Context context, String data)
    {
        // The stored list is read and rewritten through the receiver's context.
        sharedPreferences=context.getSharedPreferences("myfile",Context.MODE_PRIVATE);
        // The list is rebuilt from storage before the fired entry is removed, so indices line up
        // with the "dataN" keys.
        if (date==null) date=new ArrayList<String>();
        setAdapter();

        //DELETE SCHEDULED FILE
        for (int i=0; i<date.size(); i++)
        {
            if (date.get(i).equals(data)) {
                date.remove(i);
                break;
            }
        }
        SharedPreferences sharedPreferences=ScheduledVideoRecorder.sharedPreferences;
        int number=sharedPreferences.getInt("numfile",0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Every old key is removed, then the list is written back from index 0. Example: with
        // three stored entries, removing the middle one leaves [d0, d2], written as data0=d0 and
        // data1=d2 with numfile=2.
        for (int i=0; i<number; i++) {
            editor.remove("data"+i);
            editor.commit();
        }
        number--;
        for (int i=0; i<number; i++) {
            editor.putString("data" + i, ScheduledVideoRecorder.date.get(i));
            editor.commit();
        }
        editor.putInt("numfile",number);
        editor.commit();
        // Reloads the list; the adapter is notified only if this screen built one in the current
        // process.
        setAdapter();


    }

    private void setAlarm(long timeInMillis) {

        Date dateSchedule =new Date(timeInMillis);
        // The check compares Date.toString text; seconds are set to 0 in confirmSchedule, so
        // picking the same minute on the same day is treated as a duplicate.
        if (date.contains(dateSchedule.toString()))
            Toast.makeText(getApplicationContext(),"SCHEDULE ALREADY EXISTS!", Toast.LENGTH_SHORT).show();
        else {
            date.add(dateSchedule.toString());
            // The same string's hash is recomputed in deleteAlarm to rebuild a matching
            // PendingIntent for cancelling.
            int requestCode=dateSchedule.toString().hashCode();
            System.out.println("DEBUGLOG ADD REQUEST CODE"+requestCode);
            int number=sharedPreferences.getInt("numfile",0);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            // Written at the index equal to the current count, which appends it after the existing
            // entries.
            editor.putString("data"+number,dateSchedule.toString());
            Intent intent=new Intent(this,ReceiverScheduledRecorder.class);
            intent.putExtra("camera",camera);
            intent.putExtra("flash",flash);
            intent.putExtra("data",dateSchedule.toString());
            System.out.println("LOG SCHEDULED CAMERA "+camera+" FLASH "+flash);
            // The extras are not part of PendingIntent matching, so the request code alone keeps
            // alarms for different times apart.
            PendingIntent pendingIntent=PendingIntent.getBroadcast(this,requestCode,intent,PendingIntent.FLAG_IMMUTABLE);
            editor.putInt("numfile",number+1);
            editor.commit();
            setAdapter();
            registrazioni.add(pendingIntent);
            // RTC_WAKEUP fires at the wall-clock time even if the device is asleep.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            Toast.makeText(this, "Video is scheduled!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAndRemoveTask();
    }


    /**
     * getView reads the static date list directly by position and gives each row's delete button a
     * handler for that position.
     */
    public class MylistAdapter extends ArrayAdapter<String> {
        public int layout;
        public MylistAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            layout=resource;
        }

        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView==null)
                convertView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item,null);
            ImageButton button=convertView.findViewById(R.id.ListImageButton);
            TextView listText=convertView.findViewById(R.id.listTextView);

            listText.setText(date.get(position));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlarm(position);
                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Requires sharedPreferences to be set first. Clearing the adapter also empties date, since
     * both share the list. A missing key is loaded as "no data".
     */
    public static void setAdapter()
    {
        if (arrayAdapter!=null) ScheduledVideoRecorder.arrayAdapter.clear();
        ScheduledVideoRecorder.date.clear();
        int number=sharedPreferences.getInt("numfile",0);
        for (int i=0; i<number; i++) {
            date.add(sharedPreferences.getString("data"+i,"no data"));
            if (arrayAdapter!=null) arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation first; "No" dismisses the dialog and changes nothing.
     */
    public void deleteAlarm(final int indice)
    {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_delete_list_item)
                .setTitle("Are you sure ?")
                .setMessage("Do you want to delete this schedule")
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taken before the removal, because the indices shift afterwards.
                        int requestCode= date.get(indice).hashCode();
                        System.out.println("DEBUGLOG DELETE REQUEST CODE"+requestCode);
                        int number=sharedPreferences.getInt("numfile",0);
                        ScheduledVideoRecorder.date.remove(indice);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        for (int i=0; i<number; i++) {
                            editor.remove("data"+i);
                            editor.commit();
                        }
                        // The same rewrite as in deleteAlarmByReceiver: all old keys are removed,
                        // then the shortened list is written back from index 0.
                        number--;
                        for (int i=0; i<number; i++) {
                            editor.putString("data" + i, ScheduledVideoRecorder.date.get(i));
                            editor.commit();
                        }
                        editor.putInt("numfile",number);
                        editor.commit();
                        setAdapter();
                        // An intent without extras still matches the scheduled one, because
                        // matching ignores extras; the request code selects which alarm is
                        // cancelled.
                        Intent intent=new Intent(getApplicationContext(),ReceiverScheduledRecorder.class);
                        PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(),requestCode,intent,PendingIntent.FLAG_IMMUTABLE);
                        alarmManager.cancel(pendingIntent);
                    }
                })
                .setNegativeButton("No",null)
                .show();

    }

}
