/*
 * Puts (inserts or updates) a list of Image objects into the local SQLite cache through the shared
 * StorIO client and reports the outcome to a BooleanCallback. The list given to the constructor is
 * read back via getItems() in execute.
 */
package com.galtaren.webapp.task.database;

import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.data.StoreIoSqlClient;
import com.galtaren.webapp.task.DatabaseTask;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Task designed to insert an Image object into the local cache
 */
public class ImageInsertTask extends DatabaseTask<Image> {

  public ImageInsertTask(ArrayList<Image> items) {
    super(items);
  }

  @Override
  public void execute(final BooleanCallback callback) {
    // observeOn delivers the observer's events on an IO scheduler thread, so the callback runs
    // there, not on the thread that called execute.
    StoreIoSqlClient.get().put().objects(getItems()).prepare().createObservable()
      .observeOn(Schedulers.io())
      .subscribe(new Observer<PutResults<Image>>() {
        @Override public void onCompleted() {
          Cabin.log("GaltarenDatabaseQueue", "Task Completed");
          callback.success();
        }

        // Under the Rx contract this and onCompleted are exclusive, so the callback hears exactly
        // one result.
        @Override public void onError(Throwable e) {
          Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
          callback.failure();
        }

        @Override public void onNext(PutResults<Image> commentPutResults) {
          Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
        }
      });
  }
}
